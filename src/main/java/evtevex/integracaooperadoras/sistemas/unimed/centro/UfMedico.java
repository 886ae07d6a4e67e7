/*
 * Pairs each constant with a fixed two-digit code string and resolves a code back to its constant
 * by a linear search over values(). The lookup returns null when Funcoes.textoVazio reports the
 * input empty or when nothing matches.
 */
package evtevex.integracaooperadoras.sistemas.unimed.centro;

import evtevex.util.Funcoes;

public enum UfMedico {
    AC("12"),
    AL("27"),
    AP("16"),
    AM("13"),
    BA("29"),
    CE("23"),
    DF("53"),
    ES("32"),
    GO("52"),
    MA("21"),
    MT("51"),
    MS("50"),
    MG("31"),
    PA("15"),
    PB("25"),
    PR("41"),
    PE("26"),
    PI("22"),
    RJ("33"),
    RN("24"),
    RS("43"),
    RO("11"),
    RR("14"),
    SC("42"),
    SP("35"),
    SE("28"),
    TO("17"),
    EX("98");

    private String numero;

    public String getNumero() {
        return numero;
    }

    UfMedico(String numero){
        this.numero = numero;
    }

    /**
     * Compares the whole string, so "35" returns SP and "98" returns EX, while " 35" or "5"
     * returns null.
     */
    public static UfMedico getUfMedicoFromNumero(String numero){
        UfMedico retorno = null;
        if (Funcoes.textoVazio(numero)){
            return retorno;
        } else {
            for (UfMedico uf : UfMedico.values()){
                if(numero.equalsIgnoreCase(uf.getNumero())){
                    retorno = uf;
                    break;
                }
            }
        }
        return retorno;
    }
}
