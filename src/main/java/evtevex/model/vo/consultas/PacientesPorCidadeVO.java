/*
 * Holds the filters and one result row of a patients-per-city query, and turns the filter values
 * into text. A result row is a count, a city and the branch fields. The filters are arrays of
 * branch, city, exam, sector and agreement codes plus two raw date strings. The ToString getters
 * join each array with commas: numeric code lists are checked with Long.parseLong, exam codes are
 * wrapped in single quotes, and dates are passed to Funcoes.formataData. Each joining helper reads
 * its array without a null check, so callers need the matching isXVazio method to return false
 * before calling the matching ToString getter.
 */
package evtevex.model.vo.consultas;

import evtevex.util.Funcoes;

public class PacientesPorCidadeVO {

    /**
     * Result-row values: contagem is the count for the city identified by codigoCidade and
     * nomeCidade.
     */
    private int contagem;
    private int codigoCidade;
    private String nomeCidade;
    
    /**
     * Branch data carried with each row. Every field is a String except codigoFilial, including
     * the city and neighbourhood codes.
     */
    private int codigoFilial;
    private String descricaoFilial;
    private String cnpjFilial;
    private String enderecoFilial;
    private String complementoFilial;
    private String cepFilial;
    private String foneFilial;
    private String faxFilial;
    private String razaoSocialFilial;
    private String cnesFilial;
    private String codigoCidadeFilial;
    private String descricaoCidadeFilial;
    private String estadoCidadeFilial;
    private String codigoBairroFilial;
    private String descricaoBairroFilial;

    /**
     * Filter selections. A null array means no selection was made for that filter.
     */
    private String[] filiais;
    private String[] cidades;
    private String[] exames;
    private String[] setores;
    private String[] convenios;
    /**
     * Date filters are kept as given and are only converted when getDataInicialToString or
     * getDataFinalToString is called.
     */
    private String dataInicial;
    private String dataFinal;

    public int getContagem() {
        return contagem;
    }

    public void setContagem(int contagem) {
        this.contagem = contagem;
    }

    public int getCodigoCidade() {
        return codigoCidade;
    }

    public void setCodigoCidade(int codigoCidade) {
        this.codigoCidade = codigoCidade;
    }

    public String getNomeCidade() {
        return nomeCidade;
    }

    public void setNomeCidade(String nomeCidade) {
        this.nomeCidade = nomeCidade;
    }

    public int getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(int codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public String getDescricaoFilial() {
        return descricaoFilial;
    }

    public void setDescricaoFilial(String descricaoFilial) {
        this.descricaoFilial = descricaoFilial;
    }

    public String getCnpjFilial() {
        return cnpjFilial;
    }

    public void setCnpjFilial(String cnpjFilial) {
        this.cnpjFilial = cnpjFilial;
    }

    public String getEnderecoFilial() {
        return enderecoFilial;
    }

    public void setEnderecoFilial(String enderecoFilial) {
        this.enderecoFilial = enderecoFilial;
    }

    public String getComplementoFilial() {
        return complementoFilial;
    }

    public void setComplementoFilial(String complementoFilial) {
        this.complementoFilial = complementoFilial;
    }

    public String getCepFilial() {
        return cepFilial;
    }

    public void setCepFilial(String cepFilial) {
        this.cepFilial = cepFilial;
    }

    public String getFoneFilial() {
        return foneFilial;
    }

    public void setFoneFilial(String foneFilial) {
        this.foneFilial = foneFilial;
    }

    public String getFaxFilial() {
        return faxFilial;
    }

    public void setFaxFilial(String faxFilial) {
        this.faxFilial = faxFilial;
    }

    public String getRazaoSocialFilial() {
        return razaoSocialFilial;
    }

    public void setRazaoSocialFilial(String razaoSocialFilial) {
        this.razaoSocialFilial = razaoSocialFilial;
    }

    public String getCnesFilial() {
        return cnesFilial;
    }

    public void setCnesFilial(String cnesFilial) {
        this.cnesFilial = cnesFilial;
    }

    public String getCodigoCidadeFilial() {
        return codigoCidadeFilial;
    }

    public void setCodigoCidadeFilial(String codigoCidadeFilial) {
        this.codigoCidadeFilial = codigoCidadeFilial;
    }

    public String getDescricaoCidadeFilial() {
        return descricaoCidadeFilial;
    }

    public void setDescricaoCidadeFilial(String descricaoCidadeFilial) {
        this.descricaoCidadeFilial = descricaoCidadeFilial;
    }

    public String getEstadoCidadeFilial() {
        return estadoCidadeFilial;
    }

    public void setEstadoCidadeFilial(String estadoCidadeFilial) {
        this.estadoCidadeFilial = estadoCidadeFilial;
    }

    public String getCodigoBairroFilial() {
        return codigoBairroFilial;
    }

    public void setCodigoBairroFilial(String codigoBairroFilial) {
        this.codigoBairroFilial = codigoBairroFilial;
    }

    public String getDescricaoBairroFilial() {
        return descricaoBairroFilial;
    }

    public void setDescricaoBairroFilial(String descricaoBairroFilial) {
        this.descricaoBairroFilial = descricaoBairroFilial;
    }

    public String[] getFiliais() {
        return filiais;
    }

    public void setFiliais(String[] filiais) {
        this.filiais = filiais;
    }

    public String[] getCidades() {
        return cidades;
    }

    public void setCidades(String[] cidades) {
        this.cidades = cidades;
    }

    public String[] getExames() {
        return exames;
    }

    public void setExames(String[] exames) {
        this.exames = exames;
    }

    public String[] getSetores() {
        return setores;
    }

    public void setSetores(String[] setores) {
        this.setores = setores;
    }

    public String[] getConvenios() {
        return convenios;
    }

    public void setConvenios(String[] convenios) {
        this.convenios = convenios;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    /**
     * Only null counts as empty here, so a zero-length array returns false. That array then joins
     * to an empty string.
     */
    public boolean isFiliaisVazio(){
        return filiais == null;
    }

    public boolean isCidadesVazio(){
        return cidades == null;
    }

    public boolean isExamesVazio(){
        return exames == null;
    }

    public boolean isSetoresVazio(){
        return setores == null;
    }

    public boolean isConveniosVazio(){
        return convenios == null;
    }

    
    /**
     * Branch, city, sector and agreement codes all pass through processaInt. The result is a bare
     * comma-separated number list, and the call throws on any non-numeric entry.
     */
    public String getFiliaisToString(){
        return processaInt(this.filiais);
    }

    public String getCidadesToString(){
        return processaInt(this.cidades);
    }

    /**
     * Exam codes are quoted rather than parsed, so they may hold any text.
     */
    public String getExamesToString(){
        return processaString(this.exames);
    }

    public String getSetoresToString(){
        return processaInt(this.setores);
    }

    public String getConveniosToString(){
        return processaInt(this.convenios);
    }

    public String getDataInicialToString(){
        return processaData(this.dataInicial);
    }

    public String getDataFinalToString(){
        return processaData(this.dataFinal);
    }

    /**
     * Joins the exam codes without quotes or validation. For example, {"A1", " B2 "} gives
     * "A1,B2".
     */
    public String getExamesRelatorio(){
        return juntaValores(this.exames);
    }

    /**
     * Trims each entry, checks it parses as a long and appends it, with a comma between entries.
     * For example, {" 3", "15 "} gives "3,15". An empty array gives "", and a null array or null
     * element throws NullPointerException.
     */
    private String processaInt(String[] s){
        String resposta = "";
        
        for(int x=0;x<s.length;x++){
            
            String valor = s[x].trim();
            // each entry must be an integer code, otherwise NumberFormatException is thrown
            Long.parseLong(valor);
            resposta += valor;

            // A comma is added only before the next entry, so the result has no trailing comma.
            if(x<s.length-1){
                resposta += ",";
            }
            
        }
        
        return resposta;
    }

    /**
     * Does the same joining as processaInt but skips the numeric check. Entries keep any text
     * after trimming.
     */
    private String juntaValores(String[] s){
        String resposta = "";

        for(int x=0;x<s.length;x++){
            resposta += s[x].trim();
            if(x<s.length-1){
                resposta += ",";
            }
        }

        return resposta;
    }

    /**
     * Wraps each trimmed entry in single quotes. For example, {"A'B", "C"} gives "'A''B','C'".
     */
    private String processaString(String[] s){
        String resposta = "";
        
        for(int x=0;x<s.length;x++){

            // single quotes inside a value are doubled so the quoted list stays well-formed
            resposta += "'" + s[x].trim().replace("'", "''") + "'";

            if(x<s.length-1){
                resposta += ",";
            }
            
        }
        
        return resposta;
    }

    /**
     * Passes the stored string to Funcoes.formataData together with the pattern "MM/dd/yyyy". The
     * result depends entirely on that helper.
     */
    private String processaData(String data){        
        return Funcoes.formataData("MM/dd/yyyy", data);
    }

}
