/*
 * Computes an age at a reference date as one unit and a count: whole years when at least one, else
 * months when at least one, else days. Both constructors parse the birth date text and choose the
 * unit the same way. They differ only in the date pattern they use.
 */
package evtevex.laboratorio.exportacao;

import evtevex.util.Funcoes;

import java.util.Date;

public class TipoIdade {

	public static final String TIPO_ANO	= "A";
	public static final String TIPO_MES	= "M";
	public static final String TIPO_DIA	= "D";
	
	private String tipoIdade	= null;
	private Integer quantidade	= null;
	
	/**
	 * Parses with the dd/MM/yyyy pattern. dataNascimento must be non-null. An empty string, a null
	 * base date or unparseable text leaves both fields null.
	 */
	public TipoIdade(String dataNascimento, Date dataBase) {
		
		if (dataNascimento.length() > 0 && dataBase != null) {

			Date dataNascimentoAux = Funcoes.getData("dd/MM/yyyy", dataNascimento);

			if (dataNascimentoAux != null) {
				int difAno = Funcoes.yearsBetween(dataNascimentoAux, dataBase);			
				int difMes =  Funcoes.monthBetween(dataNascimentoAux, dataBase);			
				int difDia =  Funcoes.daysBetween(dataNascimentoAux, dataBase);
				
				// Example: difAno 0 and difMes 2 give quantidade 2 with type M, whatever difDia
				// is.
				if (difAno > 0) {
					quantidade	= difAno;
					tipoIdade	= TIPO_ANO;
				} else if (difMes > 0) {
					quantidade	= difMes;
					tipoIdade	= TIPO_MES;
				} else {
					quantidade	= difDia;
					tipoIdade	= TIPO_DIA;
				}
			}
		}		
	}
	
	/**
	 * Same selection, but parses with the caller's pattern masc.
	 */
	public TipoIdade(String dataNascimento, Date dataBase, String masc) {
		
		if (dataNascimento.length() > 0 && dataBase != null) {

			Date dataNascimentoAux = Funcoes.getData(masc, dataNascimento);

			if (dataNascimentoAux != null) {
				int difAno = Funcoes.yearsBetween(dataNascimentoAux, dataBase);			
				int difMes =  Funcoes.monthBetween(dataNascimentoAux, dataBase);			
				int difDia =  Funcoes.daysBetween(dataNascimentoAux, dataBase);
				
				if (difAno > 0) {
					quantidade	= difAno;
					tipoIdade	= TIPO_ANO;
				} else if (difMes > 0) {
					quantidade	= difMes;
					tipoIdade	= TIPO_MES;
				} else {
					quantidade	= difDia;
					tipoIdade	= TIPO_DIA;
				}
			}
		}		
	}

	public String getTipoIdade() {
		return tipoIdade;
	}

	public Integer getQuantidade() {
		return quantidade;
	}
}
