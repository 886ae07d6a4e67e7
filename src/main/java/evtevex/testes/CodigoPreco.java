/*
 * Plain holder for one exam price entry, with public fields set by the constructor.
 */
package evtevex.testes;

class CodigoPreco {
    
    public String codigo;
    
    /**
     * codigo do exame
     */
    public String codigoExame;
    
    public String codigoMaterial;
    
    /**
     * Nome do exame
     */
    public String nomeExame;
    
    /**
     * Abreviatura do exame
     */
    public String abreviatura;
    
    public double preco;
    
    /**
     * Argument order differs from field order: exam code, material, name and abbreviation come
     * first, then codigo and preco.
     */
    public CodigoPreco(String codigoExame, String codigoMaterial, String nomeExame, String abreviatura, String codigo, double preco){
        this.codigo = codigo;
        this.preco = preco;
        this.codigoExame = codigoExame;
        this.codigoMaterial = codigoMaterial;
        this.nomeExame = nomeExame;
        this.abreviatura = abreviatura;
    }
    
}
