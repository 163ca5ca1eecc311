package com.velnora.cursocarr;

//****************************************************************************************************************************************
	//Se usará para mostrar y rellenar el listado de últimos accesos. Cada    
	//ítem será un objeto de esta clase.
	//
	//****************************************************************************************************************************************

	public class ItemUltAcc{
		public String nombre;
		public String fecha;
		public String puntuacion;
		public ItemUltAcc(String nombreTest, String fechaTest, String puntuacion)
		{
			nombre=nombreTest;
			fecha=fechaTest;
			this.puntuacion=puntuacion;
		}

	}
