/*
 * Builds the exam-configuration object for a hospital integration protocol. The caller picks a
 * value from getProtocolos and passes it to novoConfigurador with the parent window and the XML
 * settings. Each protocol is sent to its own configurator's novaInstancia, and each of those gets
 * a different subset of the arguments.
 */
package evtevex.integracaohospitais.util;

import evtevex.integracaohospitais.util.ghosp.ConfiguradorExamesGHosp;
import evtevex.integracaohospitais.util.mv.ConfiguradorExamesMV;
import evtevex.integracaohospitais.util.salux.ConfiguradorExamesSalux;
import evtevex.integracaohospitais.util.sigh.ConfiguradorExamesSigh;
import evtevex.integracaohospitais.util.sinconecta.ConfiguradorExamesSinconecta;
import evtevex.integracaohospitais.util.tasy.ConfiguradorExamesTasy;
import evtevex.integracaohospitais.util.tasyws.ConfiguradorExamesTasyWS;
import evtevex.integracaohospitais.util.warelinebd.ConfiguradorExamesWarelineBD;

import java.awt.Window;

public class FabricaConfiguradorExamesIntegracaoHospital {

	/**
	 * Returns every constant of the enum in declaration order, as a new array from values() on
	 * each call.
	 */
	public static ProtocoloIntegracaoHospital[] getProtocolos() {
		return ProtocoloIntegracaoHospital.values();
	}

	/**
	 * Shortcut for protocols that need no Evtevex exam or material code; both are passed on as
	 * null.
	 */
	public static AbstractConfiguradorExamesIntegracaoHospital novoConfigurador(Window pai, ProtocoloIntegracaoHospital protocolo, String xmlIntegracaoHospital, String xmlAssociacaoCampos) {
		return novoConfigurador(pai, protocolo, xmlIntegracaoHospital, xmlAssociacaoCampos, null, null);
	}
	
	/**
	 * A null protocol makes the switch throw NullPointerException before any case is checked.
	 */
	public static AbstractConfiguradorExamesIntegracaoHospital novoConfigurador(Window pai, ProtocoloIntegracaoHospital protocolo, String xmlIntegracaoHospital, String xmlAssociacaoCampos, String codigoExameEvtevex, Integer codigoMaterialEvtevex) {
		switch (protocolo) {
			case SIGH:
				// SIGH is configured from the integration XML alone, so the field-association XML
				// and the codes are ignored.
				return ConfiguradorExamesSigh.novaInstancia(pai, xmlIntegracaoHospital);
			case MV:
				// MV is the only protocol here that receives the Evtevex exam and material codes.
				return ConfiguradorExamesMV.novaInstancia(pai, xmlIntegracaoHospital, xmlAssociacaoCampos, codigoExameEvtevex, codigoMaterialEvtevex);
			case TASY:
				return ConfiguradorExamesTasy.novaInstancia(pai, xmlIntegracaoHospital, xmlAssociacaoCampos);
			case G_HOSP:
				return ConfiguradorExamesGHosp.novaInstancia(pai, xmlIntegracaoHospital, xmlAssociacaoCampos);
			case SALUX:
				return ConfiguradorExamesSalux.novaInstancia(pai, xmlIntegracaoHospital, xmlAssociacaoCampos);
			case SINCONECTA:
				return ConfiguradorExamesSinconecta.novaInstancia(pai, xmlIntegracaoHospital, xmlAssociacaoCampos);
			case WARELINEBD:
				return ConfiguradorExamesWarelineBD.novaInstancia(pai, xmlIntegracaoHospital, xmlAssociacaoCampos);
			case TASY_WEBSERVICE:
				return ConfiguradorExamesTasyWS.novaInstancia(pai, xmlIntegracaoHospital, xmlAssociacaoCampos);
		}
		
		// Reached by any protocol constant without a case above, such as WARELINE, so callers must
		// handle a null configurator.
		return null;
	}
}
