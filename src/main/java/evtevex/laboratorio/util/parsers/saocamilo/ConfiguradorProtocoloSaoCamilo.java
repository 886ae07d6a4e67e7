/*
 * Protocol configuration dialog for the São Camilo lab that reuses ConfiguradorProtocoloAlvaro as
 * it is and changes only the window title.
 */
package evtevex.laboratorio.util.parsers.saocamilo;

import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorProtocoloAlvaro;

import java.awt.Dialog;

public class ConfiguradorProtocoloSaoCamilo extends ConfiguradorProtocoloAlvaro
{
	public ConfiguradorProtocoloSaoCamilo(Dialog pai, String titulo, String codigoLaboratorio, String filial)
	{
		super(pai, titulo, codigoLaboratorio, filial);
		// Runs after super, so this fixed title replaces the titulo passed to the constructor.
		setTitle("Laboratório São Camilo");		
	}
}
