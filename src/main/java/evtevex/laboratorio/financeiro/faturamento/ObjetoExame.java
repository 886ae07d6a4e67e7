package evtevex.laboratorio.financeiro.faturamento;

/**
 * Classe que auxilia na criação de um objeto que contem informações
 * relacionadas ao exame.
 *
 */
class ObjetoExame {

    public String codigo;
    public String codigoPai;
    public String abrevMaterial;
    public String descricao;
    public String amb;
    public int codigoMaterial; // Código padrão de material
    public int codigoMaterialPai;
    public double valor = 0;

    /**
     * Parameter order differs from field order: amb comes after codMaterial, and the value comes
     * before the parent code.
     */
    public ObjetoExame(String cod, String desc, String am, int codMaterial, String Amb, double val, String codPai, int codMaterialPai) {
        codigo = cod;
        descricao = desc;
        abrevMaterial = am;
        codigoMaterial = codMaterial;
        valor = val;
        amb = Amb;
        codigoPai = codPai;
        this.codigoMaterialPai = codMaterialPai;
    }

}
