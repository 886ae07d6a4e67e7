/*
 * Pairs each council constant with a fixed two-digit code string and turns a code back into its
 * constant by a linear search over values(). The lookup returns null when Funcoes.textoVazio
 * reports the input empty or when no constant matches.
 */
package evtevex.integracaooperadoras.sistemas.unimed.centro;

import evtevex.util.Funcoes;

public enum ConselhoMedico {
    CRESS("01"),
    COREN("02"),
    CRF("03"),
    CREFONO("04"),
    CREFITO("05"),
    CRM("06"),
    CRN("07"),
    CRO("08"),
    CRP("09"),
    OUT("10");

    private String numero;

    public String getNumero() {
        return numero;
    }

    ConselhoMedico(String numero){
        this.numero = numero;
    }

    /**
     * Matches the exact string, so "06" yields CRM but "6" yields null. Ignoring case changes
     * nothing for these digit-only codes.
     */
    public static ConselhoMedico getConselhoMedicoFromNumero(String numero){
        ConselhoMedico retorno = null;
        if (Funcoes.textoVazio(numero)){
            return retorno;
        } else {
            for (ConselhoMedico conselho : ConselhoMedico.values()){
                if(numero.equalsIgnoreCase(conselho.getNumero())){
                    retorno = conselho;
                    break;
                }
            }
        }
        return retorno;
    }
}
