/*
 * Immutable holder for the filial, requisição, convênio, paciente, exame and material codes plus
 * an XML string. It is assembled through the nested builder, and addXml produces a copy carrying
 * new XML.
 */
package evtevex.integracaooperadoras.sistemas.sline.model;

public class SLineVO {

    private final String codigoFilial;
    private final String codigoRequisicao;
    private final String codigoConvenio;
    private final String codigoPaciente;
    private final String codigoExame;
    private final String codigoMaterial;
    private final String xml;

    /**
     * Copies the builder's current values; any field not set stays null.
     */
    private SLineVO(SlineVoBuilder builder) {
        this.codigoFilial = builder.codigoFilial;
        this.codigoRequisicao = builder.codigoRequisicao;
        this.codigoConvenio = builder.codigoConvenio;
        this.codigoPaciente = builder.codigoPaciente;
        this.codigoExame = builder.codigoExame;
        this.codigoMaterial = builder.codigoMaterial;
        this.xml = builder.xml;
    }

    /**
     * Keeps every code from vo and replaces only the XML.
     */
    private SLineVO(SLineVO vo, String xml) {
        this.codigoFilial = vo.codigoFilial;
        this.codigoRequisicao = vo.codigoRequisicao;
        this.codigoConvenio = vo.codigoConvenio;
        this.codigoPaciente = vo.codigoPaciente;
        this.codigoExame = vo.codigoExame;
        this.codigoMaterial = vo.codigoMaterial;
        this.xml = xml;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public String getCodigoRequisicao() {
        return codigoRequisicao;
    }

    public String getCodigoConvenio() {
        return codigoConvenio;
    }

    public String getCodigoPaciente() {
        return codigoPaciente;
    }

    public String getCodigoExame() {
        return codigoExame;
    }

    public String getCodigoMaterial() {
        return codigoMaterial;
    }

    public String getXml() {
        return xml;
    }

    /**
     * Returns a new instance and leaves this one unchanged, so SLineService writes the copy while
     * the caller's object keeps its previous XML.
     */
    public SLineVO addXml(String xml) {
        return new SLineVO(this, xml);
    }

    /**
     * Mutable builder whose setters return this for chaining. build can be called repeatedly, each
     * call producing a separate snapshot of the values set so far.
     */
    public static class SlineVoBuilder {

        private String codigoFilial;
        private String codigoRequisicao;
        private String codigoConvenio;
        private String codigoPaciente;
        private String codigoExame;
        private String codigoMaterial;
        private String xml;

        public SlineVoBuilder filial(String codigoFilial) {
            this.codigoFilial = codigoFilial;
            return this;
        }

        public SlineVoBuilder requisicao(String codigoRequisicao) {
            this.codigoRequisicao = codigoRequisicao;
            return this;
        }

        public SlineVoBuilder convenio(String codigoConvenio) {
            this.codigoConvenio = codigoConvenio;
            return this;
        }

        public SlineVoBuilder paciente(String codigoPaciente) {
            this.codigoPaciente = codigoPaciente;
            return this;
        }

        public SlineVoBuilder exame(String codigoExame) {
            this.codigoExame = codigoExame;
            return this;
        }

        public SlineVoBuilder material(String codigoMaterial) {
            this.codigoMaterial = codigoMaterial;
            return this;
        }

        public SlineVoBuilder xml(String xml) {
            this.xml = xml;
            return this;
        }

        public SLineVO build() {
            return new SLineVO(this);
        }
    }
}
