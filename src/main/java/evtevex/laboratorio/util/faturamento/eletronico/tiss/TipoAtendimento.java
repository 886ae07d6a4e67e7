/*
 * Attendance types for TISS guides, each with a two-digit code, a description and a VersaoTiss
 * tag. Both lookup methods parse text in the code-description form that toString produces, using
 * the same rules. Text that Funcoes.textoVazio rejects falls back to EXAMES_AMBULATORIAL, text
 * without a dash maps to TIPO_ATENDIMENTO_SITUACAO, and otherwise the part before the first dash
 * is matched against the codes. getAtendimentosPorVersaoTiss filters the constants by their tag
 * for a chosen TISS version.
 */
package evtevex.laboratorio.util.faturamento.eletronico.tiss;

import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.List;

public enum TipoAtendimento {

    /**
     * Of the 24 constants, 13 are tagged V_3_05_00, 10 are tagged V_4_00_00 and only EXAME is
     * tagged V_4_00_01. getAtendimentosPorVersaoTiss depends on these tags.
     */
    REMOCAO("01", "Remoção", VersaoTiss.V_4_00_00),
    PEQUENA_CIRURGIA("02", "Pequena Cirurgia", VersaoTiss.V_4_00_00),
    OUTRAS_TERAPIAS("03", "Outras Terapias", VersaoTiss.V_4_00_00),
    CONSULTA("04", "Consulta", VersaoTiss.V_4_00_00),
    EXAMES_AMBULATORIAL("05", "Exames Ambulatorial", VersaoTiss.V_4_00_00),
    ATENDIMENTO_DOMICILIAR("06", "Atendimento Domiciliar", VersaoTiss.V_3_05_00),
    INTERNACAO("07", "Internação", VersaoTiss.V_3_05_00),
    QUIMIOTERAPIA("08", "Quimioterapia", VersaoTiss.V_4_00_00),
    RADIOTERAPIA("09", "Radioterapia", VersaoTiss.V_4_00_00),
    TERAPIA_RENAL_SUBSTITUTIVA("10", "Terapia Renal Substitutiva (TRS)", VersaoTiss.V_4_00_00),
    PRONTO_SOCORRO("11", "Pronto Socorro", VersaoTiss.V_3_05_00),
    OCUPACIONAL("12", "Ocupacional", VersaoTiss.V_3_05_00),
    PEQUENOS_ATENDIMENTOS("13", "Pequenos atendimentos", VersaoTiss.V_4_00_00),
    SAUDE_OCUPACIONAL_ADMISSIONAL("14", "Saúde Ocupacional - Admissional", VersaoTiss.V_3_05_00),
    SAUDE_OCUPACIONAL_DEMISSIONAL("15", "Saúde Ocupacional - Demissional", VersaoTiss.V_3_05_00),
    SAUDE_OCUPACIONAL_PERIODICO("16", "Saúde Ocupacional - Periódico", VersaoTiss.V_3_05_00),
    SAUDE_OCUPACIONAL_RETORNO("17", "Saúde Ocupacional - Retorno ao trabalho", VersaoTiss.V_3_05_00),
    SAUDE_OCUPACIONAL_MUDANCA_FUNCAO("18", "Saúde Ocupacional - Mudança de função", VersaoTiss.V_3_05_00),
    SAUDE_OCUPACIONAL_PROMOCAO_SAUDE("19", "Saúde Ocupacional - Promoção a saúde", VersaoTiss.V_3_05_00),
    SAUDE_OCUPACIONAL_BENEFICIARIO_NOVO("20", "Saúde Ocupacional - Beneficiário novo", VersaoTiss.V_3_05_00),
    SAUDE_OCUPACIONAL_ASSISTENCIA_DEMITIDOS("21", "Saúde Ocupacional - Assistência a demitidos", VersaoTiss.V_3_05_00),
    TELESSAUDE("22", "Telessaude", VersaoTiss.V_3_05_00),
    EXAME("23", "Exame", VersaoTiss.V_4_00_01),
    /**
     * Its description has no dash, and toString returns that description alone, so both lookups
     * map it back to this constant through their no-dash branch.
     */
    TIPO_ATENDIMENTO_SITUACAO("24", "Utilizar tipo de atendimento da situação", VersaoTiss.V_4_00_00);

    private String codigo;
    private String descricao;
    private VersaoTiss versaoTiss;

    private TipoAtendimento(String codigo, String descricao, VersaoTiss versaoTiss) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.versaoTiss = versaoTiss;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public VersaoTiss getVersaoTiss() {
        return versaoTiss;
    }
    
    /**
     * Returns a code string in every case except text without a dash. There it returns the
     * description of TIPO_ATENDIMENTO_SITUACAO, which matches that constant's toString.
     */
    public static String getCodigoPorTipoAtendimento(String tipoAtendimento) {
        if (Funcoes.textoVazio(tipoAtendimento)) {
            return EXAMES_AMBULATORIAL.getCodigo();
        }
        if (!tipoAtendimento.contains("-")) {
            return TIPO_ATENDIMENTO_SITUACAO.getDescricao();
        }
        // Only the part before the first dash is compared, so "14-Saúde Ocupacional - Admissional"
        // gives "14" despite the dash inside the description.
        String[] tipos = tipoAtendimento.split("-");
        for (TipoAtendimento ta : TipoAtendimento.values()) {
            if (tipos[0].equals(ta.getCodigo())) {
                return ta.getCodigo();
            }
        }
        // A well-formed but unknown code such as "99-X" also falls back to "05".
        return EXAMES_AMBULATORIAL.getCodigo();
    }

    /**
     * Parses the same way as getCodigoPorTipoAtendimento but returns the constant. A round trip
     * through toString gives back the same constant for every entry.
     */
    public static TipoAtendimento getTipoAtendimentoPorCodigoEDescricao(String tipoAtendimento) {
        if (Funcoes.textoVazio(tipoAtendimento)) {
            return EXAMES_AMBULATORIAL;
        }
        if (!tipoAtendimento.contains("-")) {
            return TIPO_ATENDIMENTO_SITUACAO;
        }
        String[] tipos = tipoAtendimento.split("-");
        for (TipoAtendimento ta : TipoAtendimento.values()) {
            if (tipos[0].equals(ta.getCodigo())) {
                return ta;
            }
        }
        return EXAMES_AMBULATORIAL;
    }

    /**
     * The three branches never overlap. Null keeps every tag at or below 4.00.00, which is 23
     * types, all but EXAME. V_4_00_00 keeps only its own 10 types. V_4_00_01 and V_4_01_00 add
     * EXAME, giving 11. Any other version gives an empty array.
     */
    public static TipoAtendimento[] getAtendimentosPorVersaoTiss(VersaoTiss versaoTiss) {
        List<TipoAtendimento> tipos = new ArrayList<>();
        if (versaoTiss == null) {
            for (TipoAtendimento ta : TipoAtendimento.values()) {
                if (ta.getVersaoTiss().getNumero() <= VersaoTiss.V_4_00_00.getNumero()) {
                    tipos.add(ta);
                }
            }
        }
        if (versaoTiss != null && versaoTiss.equals(VersaoTiss.V_4_00_00)) {
            for (TipoAtendimento ta : TipoAtendimento.values()) {
                if (ta.getVersaoTiss().equals(VersaoTiss.V_4_00_00)) {
                    tipos.add(ta);
                }
            }
        }
        if (versaoTiss != null && (versaoTiss.equals(VersaoTiss.V_4_00_01) || versaoTiss.equals(VersaoTiss.V_4_01_00))) {
            for (TipoAtendimento ta : TipoAtendimento.values()) {
                if (ta.getVersaoTiss().equals(VersaoTiss.V_4_00_00) || ta.getVersaoTiss().equals(VersaoTiss.V_4_00_01)) {
                    tipos.add(ta);
                }
            }
        }
        // The array follows declaration order and is built fresh on each call.
        return tipos.toArray(new TipoAtendimento[tipos.size()]);
    }

    @Override
    public String toString() {
        if (this.equals(TIPO_ATENDIMENTO_SITUACAO)) {
            return descricao;
        }
        return codigo + "-" + descricao;
    }
}
