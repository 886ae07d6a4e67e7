/*
 * Returns a new IntegracaoDeParaHPardini for HPardini, and null for any other protocol or for a
 * null one.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.laboratorio.util.parsers.pardini.IntegracaoDeParaHPardini;

public class FabricaIntegracaoLabExterno
{

    public static AbstractIntegracaoProtocolo novaIntegracaoLabExterno(Protocolo protocolo)
    {
        if (protocolo == Protocolo.HPardini) {
            return new IntegracaoDeParaHPardini();
        }
        return null;
    }
}
