/*
 * Reads the two-character status code at characters 8 and 9 of a work order validation reply and
 * maps it to a Flags constant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.recebimento;

public class WorkOrderValidationMensagem
{
	public static enum Flags
	{
		VALID ("10"),
		INVALID_CHEMISTRY_NUMBER ("14");
		
		public String valor;

		private Flags(String valor)
		{
			this.valor = valor;
		}
		
		public static Flags getFlagByValor(String valor)
		{
			for(Flags fag : values())
				if(fag.valor.equals(valor))
					return fag; 
			// Codes other than "10" and "14" give null, so getFlag can return null.
			return null;
		}
	}
	
	private Flags flag;
	
	public WorkOrderValidationMensagem(String data)
	{
		flag = Flags.getFlagByValor(data.substring(8, 10));
	}
	
	public Flags getFlag()
	{
		return flag;
	}
	
	public String toString()
	{
		return this.getClass().getSimpleName();
	}
}
