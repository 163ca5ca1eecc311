/*
 * One menu entry, whose id, sublevel and idPrueba select its child entries in the database.
 */
package com.velnora.cursocarr;

public class ItemMenuTest{
	
		protected int id;
		protected String nombre;
		protected int sublevel;
		protected int idPrueba;
		public ItemMenuTest(int id, String nombre, int sublevel, int idPrueba)
		{
			this.id=id;
			this.nombre=nombre;
			this.sublevel=sublevel;
			this.idPrueba=idPrueba;

		
		}

}
