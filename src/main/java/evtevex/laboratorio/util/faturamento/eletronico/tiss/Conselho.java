/*
 * Fixed catalogue of professional councils allowed in the TISS XML, each with a numeric code, an
 * acronym, a description and a flag. getCodigoConselho turns an acronym back into its code by
 * scanning every constant.
 */
package evtevex.laboratorio.util.faturamento.eletronico.tiss;

/**
 * Classe onde são definidos os conselhos que são permitidos para o preenchimento do XML do TISS.
 *
 */
public enum Conselho {

    /**
     * Codes run from 1 to 16 in declaration order, and every constant up to OUT passes false as
     * its last argument.
     */
    CRAS(1, "CRAS", "Conselho Regional de Assistência Social", false),
    COREN(2, "COREN", "Conselho Regional de Enfermagem", false),
    CRF(3, "CRF", "Conselho Regional de Farmácia", false),
    CRFA(4, "CRFA", "Conselho Regional de Fonoaudiologia", false),
    CREFITO(5, "CREFITO", "Conselho Regional de Fisioterapia e Terapia Ocupacional", false),
    CRM(6, "CRM", "Conselho Regional de Medicina", false),
    CRN(7, "CRN", "Conselho Regional de Nutrição", false),
    CRO(8, "CRO", "Conselho Regional de Odontologia", false),
    CRP(9, "CRP", "Conselho Regional de Psicologia", false),
    OUT(10, "OUT", "Outros Conselhos", false),
    /**
     * From here through CRTH the flag is true, so isAPartirDaVersao4 answers true only for codes
     * 11 to 16.
     */
    CRBIO(11, "CRBIO", "Conselho Regional de Biologia", true),
    CRBM(12, "CRBM", "Conselho Regional de Biomedicina", true),
    CREF(13, "CREF", "Conselho Regional de Educação Física", true),
    CRMV(14, "CRMV", "Conselho Regional de Medicina Veterinária", true),
    CRTR(15, "CRTR", "Conselho Regional de Técnicos em Radiologia", true),
    CRTH(16, "CRTH", "Conselho Regional de Terapia Holística", true);

    private Integer codigo;
    private String sigla;
    private String descricao;
    private boolean aPartirDaVersao4;

    private Conselho(Integer codigo, String sigla, String descricao, boolean aPartirDaVersao4) {
        this.codigo = codigo;
        this.sigla = sigla;
        this.descricao = descricao;
        this.aPartirDaVersao4 = aPartirDaVersao4;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public String getSigla() {
        return sigla;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isAPartirDaVersao4() {
        return aPartirDaVersao4;
    }

    /**
     * The match on sigla is case-sensitive, so "CRM" gives 6 but "crm" gives null.
     */
    public static Integer getCodigoConselho(String siglaConselho) {
        for (Conselho aux : Conselho.values()) {
            if (aux.sigla.equals(siglaConselho)) {
                return aux.codigo;
            }
        }
        // Also reached for a null acronym, since sigla.equals(null) is false for every constant.
        return null;
    }
}
