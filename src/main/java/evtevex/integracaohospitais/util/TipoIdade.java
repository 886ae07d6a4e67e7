/*
 * Expresses the age between two "yyyy-MM-dd" dates as a single unit and count: whole years if at
 * least one, otherwise months if at least one, otherwise days.
 */
package evtevex.integracaohospitais.util;

import evtevex.util.Funcoes;

import java.util.Date;

public class TipoIdade {
    public static final String TIPO_ANO = "A";
    public static final String TIPO_MES = "M";
    public static final String TIPO_DIA = "D";

    private String tipoIdade = null;
    private Integer quantidade = null;

    /**
     * Either string empty or unparseable leaves both fields null. For example, 0 whole years and 3
     * months between the dates gives quantidade 3 with TIPO_MES.
     */
    public TipoIdade(String dataNascimento, String dataBase) {
        if (dataNascimento.length() > 0 && dataBase.length() > 0) {
            Date dataNascimentoAux = Funcoes.getData("yyyy-MM-dd", dataNascimento);
            Date dataBaseAux = Funcoes.getData("yyyy-MM-dd", dataBase);
            
            if (dataNascimentoAux != null && dataBaseAux != null) {
                int difAno = Funcoes.yearsBetween(dataNascimentoAux, dataBaseAux);
                int difMes = Funcoes.monthBetween(dataNascimentoAux, dataBaseAux);
                int difDia = Funcoes.daysBetween(dataNascimentoAux, dataBaseAux);

                // Units are tried from largest to smallest, so only the first non-zero unit is
                // kept.
                if (difAno > 0) {
                    quantidade = difAno;
                    tipoIdade = TipoIdade.TIPO_ANO;
                } else {
                    if (difMes > 0) {
                        quantidade = difMes;
                        tipoIdade = TipoIdade.TIPO_MES;
                    } else {
                        quantidade = difDia;
                        tipoIdade = TipoIdade.TIPO_DIA;
                    }
                }
            }
        }
    }

    public String getTipoIdade() {
        return tipoIdade;
    }

    public Integer getQuantidade() {
        return quantidade;
    }


}
