/*
 * Holds one report row for a branch, exam and material, pairing the exam's data under two
 * convenios. Callers fill the public fields directly and attach per-convenio exam data through the
 * setters. getChave joins the branch, exam and material codes into a key, and getDadosMaterial
 * builds a material object on first use.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;

class DadosExameConvenio {

    // por exame, não por convenio
    public String codigoExame;
    public String descricaoExame;
    public int codigoMaterial;
    public String descricaoMaterial;
    public String abreviaturaMaterial;
    public int codigoFilial; /* Unidade */
    public String descricaoFilial;
    public String cnpjFilial;
    public String enderecoFilial;
    public String complementoFilial;
    public String cepFilial;
    public String foneFilial;
    public String faxFilial;
    public String razaoSocialFilial;
    public String CNESFilial;
    public int codigoCidadeFilial;
    public String descricaoCidadeFilial;
    public String estadoCidadeFilial;
    public String codigoBairroFilial;
    public String descricaoBairroFilial;
    public boolean proibidoTabelaConvenio1 = false;
    public boolean proibidoTabelaConvenio2 = false;
    // dados do exame por convenio
    private DadosExames dadosExameConvenio1;
    private DadosExames dadosExameConvenio2;
    private DadosMaterial dadosMaterial;

    public void setDadosExameConvenio1(DadosExames dados) {
        this.dadosExameConvenio1 = dados;
    }

    public void setDadosExameConvenio2(DadosExames dados) {
        this.dadosExameConvenio2 = dados;
    }

    public DadosExames getDadosExameConvenio1() {
        return this.dadosExameConvenio1;
    }

    public DadosExames getDadosExameConvenio2() {
        return this.dadosExameConvenio2;
    }

    /**
     * @return uma chave composta por filial, exame e material
     */
    public String getChave() {
        // For codigoFilial 3, codigoExame "GLI" and codigoMaterial 1 this gives "3|GLI|1"; a null
        // codigoExame appears as "null".
        return this.codigoFilial + "|" + this.codigoExame + "|" + this.codigoMaterial;
    }

    public DadosMaterial getDadosMaterial() {

        // The object is cached, so material fields changed after the first call are not reflected
        // in later results.
        if (this.dadosMaterial != null) {
            return this.dadosMaterial;
        }

        this.dadosMaterial = new DadosMaterial(this.codigoMaterial, this.descricaoMaterial, false, false);
        this.dadosMaterial.setAbreviatura(this.abreviaturaMaterial);
        // The abreviatura is set and shown even when abreviaturaMaterial is null.
        this.dadosMaterial.setShowAbreviatura(true);

        return this.dadosMaterial;
    }
}
