/*
 * Reads a work order validation reply and maps the two-character status code at indexes 8 and 9 to
 * a Flags constant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.recebimento;

public class WorkOrderValidationMensagem {

	/**
	 * Work order status codes.
	 */
	public enum Flags {
		VALID ("10"),
		INVALID_CHEMISTRY_NUMBER("14");
		
		public String valor;

		Flags(String valor){
			this.valor = valor;
		}

		/**
		 * A linear search over the constants; an unknown code returns null, so getFlag can return
		 * null.
		 */
		public static Flags getFlagByValor(String valor){
			for (Flags flag : Flags.values()) {
				if(flag.valor.equals(valor))
					return flag;
			}
			return null;
		}
	}

	private WorkOrderValidationMensagem.Flags flag;
	
	public WorkOrderValidationMensagem(String data) {
		this.flag  = Flags.getFlagByValor(data.substring(8, 10));
	}

	public WorkOrderValidationMensagem.Flags getFlag() {
		return flag;
	}
	
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
