/*
 * Creates the runtime integration for a hospital protocol from its XML configuration.
 * novaIntegracaoHospital switches on the protocol, and SIGH takes an extra step that picks a class
 * by version. Only SIGH uses the branch parameter.
 */
package evtevex.integracaohospitais.util;

import evtevex.integracaohospitais.sistemas.IntegracaoHospital;
import evtevex.integracaohospitais.sistemas.ghosp.IntegracaoHospitalGHosp;
import evtevex.integracaohospitais.sistemas.mv.IntegracaoHospitalMV;
import evtevex.integracaohospitais.sistemas.salux.IntegracaoHospitalSalux;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh2;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh3;
import evtevex.integracaohospitais.sistemas.sinconecta.IntegracaoHospitalSinconecta;
import evtevex.integracaohospitais.sistemas.tasy.FabricaHospitalTasy;
import evtevex.integracaohospitais.sistemas.wareline.IntegracaoHospitalWareline;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

public class FabricaIntegracaoHospital {

	/**
	 * A null protocol throws NullPointerException in the switch. Constants without a case, such as
	 * WARELINEBD or TASY_WEBSERVICE, fall through to the null return.
	 */
	public static IntegracaoHospital novaIntegracaoHospital(ProtocoloIntegracaoHospital protocolo, String xml, String parametroFiliaisIntegracaoHospital) {
		switch (protocolo) {
		case SIGH:
			return integracaoHospitalSigh(xml, parametroFiliaisIntegracaoHospital);
		case MV:
			return new IntegracaoHospitalMV(xml);
		case TASY:
			// Tasy creation is handed to its own factory instead of a constructor.
			return FabricaHospitalTasy.novaIntegracao(xml);
		case WARELINE:
			return new IntegracaoHospitalWareline(xml);
		case G_HOSP:
			return new IntegracaoHospitalGHosp(xml);
		case SALUX:
		    return new IntegracaoHospitalSalux(xml);
		case SINCONECTA:
		    return new IntegracaoHospitalSinconecta(xml);
		}
		
		return null;
	}

	// Escolhe a implementação SIGH conforme a versão informada no XML
	private static IntegracaoHospital integracaoHospitalSigh(String xml, String parametroFiliaisIntegracaoHospital) {
		
	    // Blank XML skips both version checks and gets the base class. Otherwise the value under
	    // the key versao is compared with each version code's string form, so versao equal to
	    // VERSAO_3's code selects IntegracaoHospitalSigh3. Any other value also falls back to the
	    // base class.
	    if (!Funcoes.textoVazio(xml) && StringUtil.getValor(xml, "versao").equals(IntegracaoHospitalSigh.Versao.VERSAO_2.getCodigo().toString()))
			return new IntegracaoHospitalSigh2(xml, parametroFiliaisIntegracaoHospital);
		else if (!Funcoes.textoVazio(xml) && StringUtil.getValor(xml, "versao").equals(IntegracaoHospitalSigh.Versao.VERSAO_3.getCodigo().toString()))
			return new IntegracaoHospitalSigh3(xml, parametroFiliaisIntegracaoHospital);
	    else
	    	return new IntegracaoHospitalSigh(xml, parametroFiliaisIntegracaoHospital);
	}

}
