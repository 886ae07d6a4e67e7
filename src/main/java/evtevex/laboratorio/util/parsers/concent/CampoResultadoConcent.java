/*
 * Holds one result field with its code, value and resistance, and clone copies them field by
 * field. getResistencia maps a type code to a label.
 */
package evtevex.laboratorio.util.parsers.concent;

class CampoResultadoConcent implements Cloneable {
	String codigo;
	String resultado;
	String resistencia;
	
	protected CampoResultadoConcent clone() throws CloneNotSupportedException{
		CampoResultadoConcent outroCampo = new CampoResultadoConcent();
		outroCampo.codigo 		= codigo;
		outroCampo.resultado	= resultado;
		outroCampo.resistencia	= resistencia;
		return outroCampo;
	}
	
	public String getResistencia(String Tipo){
		String retorno = "N/A";
		if(Tipo.equals("I")){
			retorno = "Intermediário";
		}else if(Tipo.endsWith("R")){
			retorno = "Resitente";
		}else if(Tipo.endsWith("S")){
			retorno = "Sensível";
		}else if(Tipo.endsWith("N")){
			retorno = "Não testado";
		}else{
			retorno = "Desconhecido";
		}
		return retorno;
	}
}
