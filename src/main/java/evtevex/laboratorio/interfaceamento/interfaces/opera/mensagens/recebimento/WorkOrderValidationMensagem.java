/*
 * Skips the first eight characters of a work-order reply and maps the two-character flag that
 * follows to a Flags constant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.recebimento;

public class WorkOrderValidationMensagem {
	private Flags flag;
	
	public WorkOrderValidationMensagem(String data) {
		int indice = 0;
		
		indice += 8;//skip information not used
		indice += 2;//flag
		flag = Flags.getFlagByValor(data.substring(indice-2, indice));
	}
	
	public Flags getFlag() {
		return flag;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
	
	public static enum Flags {
		VALID(" 0"),
		INVALID_CHEMISTRY_NUMBER(" 4");
		
		public String valor;
		Flags(String valor) {
			this.valor = valor;
		}
		
		public static Flags getFlagByValor(String valor) {
			Flags[] values = values();
			for (Flags flag : values) {
				if (flag.valor.equals(valor)) return flag;
			}
			
			// A code not listed here yields null, so getFlag can return null.
			return null;
		}
		
	}
}
