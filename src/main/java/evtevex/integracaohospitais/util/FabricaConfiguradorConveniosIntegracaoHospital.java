/*
 * Maps each hospital integration protocol to its own convenio configurator, built by that
 * protocol's novaInstancia from the parent and the integration XML. It has only static members and
 * a private constructor, so it cannot be instantiated from outside.
 */
package evtevex.integracaohospitais.util;

import evtevex.integracaohospitais.util.ghosp.ConfiguradorConvenioGHosp;
import evtevex.integracaohospitais.util.mv.ConfiguradorConveniosMV;
import evtevex.integracaohospitais.util.salux.ConfiguradorConvenioSalux;
import evtevex.integracaohospitais.util.sigh.ConfiguradorConveniosSigh;
import evtevex.integracaohospitais.util.sinconecta.ConfiguradorConvenioSinconecta;
import evtevex.integracaohospitais.util.tasy.ConfiguradorConveniosTasy;
import evtevex.integracaohospitais.util.tasyws.ConfiguradorConveniosTasyWS;
import evtevex.integracaohospitais.util.warelinebd.ConfiguradorConvenioWarelineBD;

public class FabricaConfiguradorConveniosIntegracaoHospital {
  private FabricaConfiguradorConveniosIntegracaoHospital() {
  }

  public static ProtocoloIntegracaoHospital[] getProtocolos() {
    // values() returns a fresh copy each call, so callers may change the array without affecting
    // the enum.
    return ProtocoloIntegracaoHospital.values();
  }

  public static AbstractConfiguradorConveniosIntegracaoHospital novoConfigurador(Object pai, ProtocoloIntegracaoHospital protocolo, String xmlIntegracaoHospital) {
    // Each of the eight listed constants passes the same parent and XML to its configurator; any
    // other constant returns null, and a null protocolo throws NullPointerException at the switch.
    switch (protocolo) {
      case SIGH:
        return ConfiguradorConveniosSigh.novaInstancia(pai, xmlIntegracaoHospital);
      case MV:
        return ConfiguradorConveniosMV.novaInstancia(pai, xmlIntegracaoHospital);
      case TASY:
        return ConfiguradorConveniosTasy.novaInstancia(pai, xmlIntegracaoHospital);
      case G_HOSP:
        return ConfiguradorConvenioGHosp.novaInstancia(pai, xmlIntegracaoHospital);
      case SALUX:
        return ConfiguradorConvenioSalux.novaInstancia(pai, xmlIntegracaoHospital);
      case SINCONECTA:
        return ConfiguradorConvenioSinconecta.novaInstancia(pai, xmlIntegracaoHospital);
      case WARELINEBD:
        return ConfiguradorConvenioWarelineBD.novaInstancia(pai, xmlIntegracaoHospital);
      case TASY_WEBSERVICE:
        return ConfiguradorConveniosTasyWS.novaInstancia(pai, xmlIntegracaoHospital);
      default:
        return null;
    }
  }
}
