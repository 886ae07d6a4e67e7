/*
 * Picks the Tasy integration implementation from a configuration string: the database-backed one
 * when its viaBanco flag reads true, otherwise the default one, which a blank configuration also
 * gets.
 */
package evtevex.integracaohospitais.sistemas.tasy;

import evtevex.integracaohospitais.sistemas.IntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

public class FabricaHospitalTasy
{
	public static IntegracaoHospital novaIntegracao(String configuracao)
	{
		boolean isViaBanco = Funcoes.textoVazio(configuracao) ? false : StringUtil.getBoolean(configuracao, "viaBanco");

		if (isViaBanco)
		{
			return new IntegracaoHospitalTasyBanco(configuracao);
		}

		return new IntegracaoHospitalTasy(configuracao);
	}
}
