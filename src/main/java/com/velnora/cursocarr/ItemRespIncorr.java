/*
 * One wrong answer shown by ItemIcorrAdapter: the question, the wrong and correct answers, and
 * HTML help loaded into a WebView.
 */
package com.velnora.cursocarr;

public class ItemRespIncorr{
		
		public String pregunta;
		public String res_erronea;
		public String res_correcta;
		public String html_ayuda;
	
		public ItemRespIncorr(String pregunta, String res_erronea,String res_correcta,String html_ayuda)
		{
			this.pregunta=pregunta;
			this.res_erronea=res_erronea;
			this.res_correcta=res_correcta;
			this.html_ayuda=html_ayuda;
			
		}
	
}
