/*
 * Builds a DMED declaration as pipe-delimited text from one branch's cash entries and returns it
 * as a single ArquivoDeclaracaoEletronica. criarArquivo prepares six SQL statements, binds the
 * branch code to parameter 1 of each and hands over to gerarArquivo. gerarArquivo runs the
 * statements and appends one line per record in a fixed order: the Dmed header, RESPO, DECPJ, PSS,
 * then RPPSS and BRPPSS lines for each payer and beneficiary, and FIMDmed last. Every field passes
 * through getValor, which checks the value against a Campos descriptor and ends it with a pipe.
 * The parsed configuration, the statement fields and the conteudo buffer are shared instance
 * state, so configuration must be loaded by the XML constructor or by configurar before
 * criarArquivo is called.
 */
package evtevex.integracao.dmed;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * One instance holds one configuration, one output buffer and one set of statements, so two
 * generations running together on the same object would overwrite each other's state.
 */
public class Dmed extends AbstractDeclaracaoEletronica implements DeclaracaoEletronica {
    /**
     * Parsed configuration values. It stays null until the XML constructor or a confirmed
     * configurar call sets it, and gerarArquivo throws while it is null.
     */
    Registro config = null;
    /**
     * Output text, appended one record line at a time by the escreve methods and reset to empty at
     * the start of every gerarArquivo run.
     */
    StringBuilder conteudo = new StringBuilder();
    
    /**
     * Scale and rounding applied to every money value before it is written. Under HALF_UP, 10.005
     * becomes 10.01 and 10.004 becomes 10.00.
     */
    private static final int CASAS = 2;
    private static final RoundingMode ROUND = RoundingMode.HALF_UP;
    
    // Identificadores usados dentro do arquivo
    private static final String IDENTIFICADOR_DMED = "Dmed";
    /**
     * Each identifier is written as a fixed-width string field, so its letter count must equal the
     * width of the matching *_IDENTIFICADOR_REGISTRO descriptor. For example, RESPO has 5 letters
     * for a width of 5, and FIMDmed has 7 for a width of 7.
     */
    private static final String IDENTIFICADOR_RESPO = "RESPO";
    private static final String IDENTIFICADOR_DECPJ = "DECPJ";
    private static final String IDENTIFICADOR_PSS = "PSS";
	private static final String IDENTIFICADOR_RPPSS = "RPPSS";
    private static final String IDENTIFICADOR_BRPPSS = "BRPPSS";
	private static final String IDENTIFICADOR_FIMDMED = "FIMDmed";

    // Caracteres proibidos no DMED
    private static final String[] CARACTERES_PROIBIDOS = new String[] {
    	",", ".", "/", "-", "|"};
    
    // Campos do tipo Dmed
    private final Campos DMED_IDENTIFICADOR_REGISTRO = new Campos(4, Campos.TIPO_STRING, true, true, "DMED_IDENTIFICADOR_REGISTRO");
    /**
     * Constructor arguments are width, type code, fixed-width flag, required flag and the name
     * used in error messages. Both years are fixed four-character fields, and getValor accepts
     * them only as four-character strings.
     */
    private final Campos DMED_ANO_REFERENCIA = new Campos(4, Campos.TIPO_ANO, true, true, "DMED_ANO_REFERENCIA");
    private final Campos DMED_ANO_CALENDARIO = new Campos(4, Campos.TIPO_ANO, true, true, "DMED_ANO_CALENDARIO");
    private final Campos DMED_INDICADOR_RETIFICADORA = new Campos(1, Campos.TIPO_BOOLEAN, true, true, "DMED_INDICADOR_RETIFICADORA");
    /**
     * Optional, fixed-width field that is zero-filled to 12. escreveDmed passes a value only for a
     * rectifying declaration that has a receipt number, so otherwise it is written as an empty
     * column.
     */
    private final Campos DMED_NUMERO_RECIBO = new Campos(12, Campos.TIPO_NUMERO, true, false, "DMED_NUMERO_RECIBO");
    private final Campos DMED_IDENTIFICADOR_ESTRUTURA_LAYOUT = new Campos(7, Campos.TIPO_STRING, true, false, "DMED_IDENTIFICADOR_ESTRUTURA_LAYOUT");

    // Campos do tipo RESPO
    private final Campos RESPO_IDENTIFICADOR_REGISTRO = new Campos(5, Campos.TIPO_STRING, true, true, "RESPO_IDENTIFICADOR_REGISTRO");
    /**
     * Fixed inscription field. After cleaning, a shorter value is zero-filled by
     * Funcoes.preencheZero and then cut to 11 characters.
     */
    private final Campos RESPO_CPF = new Campos(11, Campos.TIPO_INSCRICAO, true, true, "RESPO_CPF");
    /**
     * Not fixed, so a longer name is cut to 60 characters and a shorter one is written without
     * padding.
     */
    private final Campos RESPO_NOME = new Campos(60, Campos.TIPO_STRING, false, true, "RESPO_NOME");
    private final Campos RESPO_DDD = new Campos(2, Campos.TIPO_NUMERO, true, true, "RESPO_DDD");
    private final Campos RESPO_TELEFONE = new Campos(8, Campos.TIPO_NUMERO, true, true, "RESPO_TELEFONE");
    /**
     * Optional field. escreveRespo always passes null for it, which yields an empty column.
     */
    private final Campos RESPO_RAMAL = new Campos(6, Campos.TIPO_NUMERO, false, false, "RESPO_RAMAL");
    private final Campos RESPO_FAX = new Campos(8, Campos.TIPO_NUMERO, true, false, "RESPO_FAX");
    private final Campos RESPO_CORREIO_ELETRONICO = new Campos(50, Campos.TIPO_STRING, false, false, "RESPO_CORREIO_ELETRONICO");

    // Campos do tipo DECPJ
    private final Campos DECPJ_IDENTIFICADOR_REGISTRO = new Campos(5, Campos.TIPO_STRING, true, true, "DECPJ_IDENTIFICADOR_REGISTRO");
    /**
     * Fixed inscription field of 14 characters, zero-filled the same way as the CPF fields.
     */
    private final Campos DECPJ_CNPJ = new Campos(14, Campos.TIPO_INSCRICAO, true, true, "DECPJ_CNPJ");
    private final Campos DECPJ_NOME_EMPRESARIAL = new Campos(150, Campos.TIPO_STRING, false, true, "DECPJ_NOME_EMPRESARIAL");
    /**
     * Single-digit numeric field. escreveDecpj always fills it with TipoDeclarante code 1.
     */
    private final Campos DECPJ_TIPO_DECLARANTE = new Campos(1, Campos.TIPO_NUMERO, true, true, "DECPJ_TIPO_DECLARANTE");
    private final Campos DECPJ_REGISTRO_ANS = new Campos(6, Campos.TIPO_INSCRICAO, true, false, "DECPJ_REGISTRO_ANS");
    private final Campos DECPJ_CNES = new Campos(7, Campos.TIPO_INSCRICAO, true, false, "DECPJ_CNES");
    private final Campos DECPJ_CPF_RESPONSAVEL_CNPJ = new Campos(11, Campos.TIPO_INSCRICAO, true, true, "DECPJ_CPF_RESPONSAVEL_CNPJ");
    private final Campos DECPJ_INDICADOR_SITUACAO_DECLARACAO = new Campos(1, Campos.TIPO_BOOLEAN, true, true, "DECPJ_INDICADOR_SITUACAO_DECLARACAO");
    private final Campos DECPJ_DATA_EVENTO = new Campos(8, Campos.TIPO_DATA, true, false, "DECPJ_DATA_EVENTO");
    private final Campos DECPJ_INDICADOR_DECLARANTE_ANS = new Campos(1, Campos.TIPO_BOOLEAN, true, false, "DECPJ_INDICADOR_DECLARANTE_ANS");

    // Campos do tipo PSS
    private final Campos PSS_IDENTIFICADOR_REGISTRO = new Campos(3, Campos.TIPO_STRING, true, true, "PSS_IDENTIFICADOR_REGISTRO");

    // Campos do tipo RPPSS
    private final Campos RPPSS_IDENTIFICADOR_REGISTRO = new Campos(5, Campos.TIPO_STRING, true, true, "RPPSS_IDENTIFICADOR_REGISTRO");
    private final Campos RPPSS_CPF_RESPONSAVEL_PAGAMENTO = new Campos(11, Campos.TIPO_INSCRICAO, true, true, "RPPSS_CPF_RESPONSAVEL_PAGAMENTO");
    private final Campos RPPSS_NOME = new Campos(60, Campos.TIPO_STRING, false, true, "RPPSS_NOME");
    /**
     * Decimal fields are not fixed, so the cleaned number text is written unpadded and cut to at
     * most 9 characters.
     */
    private final Campos RPPSS_VALOR_PAGO_RESPONSAVEL_BENEFICIO_PROPRIO = new Campos(9, Campos.TIPO_DECIMAL, false, false, "RPPSS_VALOR_PAGO_RESPONSAVEL_BENEFICIO_PROPRIO");

    // Campos do tipo BRPPSS
    private final Campos BRPPSS_IDENTIFICADOR_REGISTRO = new Campos(6, Campos.TIPO_STRING, true, true, "BRPPSS_IDENTIFICADOR_REGISTRO");
    /**
     * Optional at field level, but escreveBrppss writes no BRPPSS line at all when the beneficiary
     * CPF has no digits.
     */
    private final Campos BRPPSS_CPF_BENEFICIARIO = new Campos(11, Campos.TIPO_INSCRICAO, true, false, "BRPPSS_CPF_BENEFICIARIO");
    private final Campos BRPPSS_DATA_NASCIMENTO = new Campos(8, Campos.TIPO_DATA, true, false, "BRPPSS_DATA_NASCIMENTO");
    private final Campos BRPPSS_NOME = new Campos(60, Campos.TIPO_STRING, false, true, "BRPPSS_NOME");
    private final Campos BRPPSS_VALOR_PAGO_ANO_BENEFICIARIO = new Campos(9, Campos.TIPO_DECIMAL, false, true, "BRPPSS_VALOR_PAGO_ANO_BENEFICIARIO");

    // Campos do tipo FIMDmed
    private final Campos FIMDMED_IDENTIFICADOR_REGISTRO = new Campos(7, Campos.TIPO_STRING, true, true, "FIMDMED_IDENTIFICADOR_REGISTRO");

    // Querys usadas pelo DMED
    PreparedStatement psResponsavel;
    /**
     * These statements, together with psResponsavel above and psValorAnoPagador below, are rebuilt
     * by every criarArquivo call with the branch code as parameter 1. gerarArquivo binds the
     * remaining parameters and executes them.
     */
    PreparedStatement psDeclarante;
    PreparedStatement psPagadorBeneficiario;
    PreparedStatement psLanctosPagadorBeneficiario;
    PreparedStatement psValorAnoBeneficiario;
    
    // Tipos de Declarante no layout
    private enum TipoDeclarante {
        /**
         * Codes written into DECPJ_TIPO_DECLARANTE. The shown code only ever uses
         * PRESTADOR_SERVICO_SAUDE, so the written code is 1.
         */
        PRESTADOR_SERVICO_SAUDE(1),
        OPERADORA_PLANO_PRIVADO(2),
        PRESTADOR_SERVICO_SAUDE_E_OPERADORA_PLANO_PRIVADO(3);
        
        public final int codigo;
        TipoDeclarante(int codigo) {
            this.codigo = codigo;
        }
    };    
    
    
    /**
     * Sums the entries a payer made for their own care. Parameter 2 is the payer CPF, bound once
     * for each new payer in gerarArquivo.
     */
    PreparedStatement psValorAnoPagador = null;
    
    /** Creates a new instance of DMed */
    public Dmed() {
        // Leaves config null. criarArquivo then reports "XML de configuração não informado" and
        // returns null unless a configurar dialog has been confirmed first.
        config = null;
    }
    
    /**
     * Parses the XML immediately, so this instance can generate a file without calling configurar.
     */
    public Dmed(String xml) {
        config = parseXMLConfiguracao(xml);
    }
    
    /** Usado para cortar a 'String' de acordo com o tamanho máximo */
    private String substring(String str, int tamanho)
    {
        // Cuts to at most tamanho characters. For example, "ABCDEF" with 4 gives "ABCD", and "AB"
        // with 4 stays "AB".
        return str.substring(0, str.length() > tamanho ? tamanho : str.length());
    } 
    
    /**
     * Turns one value into its column text, always ending with a pipe. It checks emptiness first
     * and then picks a format from campo.tipo. A value of the wrong Java type for the field's type
     * throws, and criarArquivo reports that as a generation failure.
     */
    private String getValor(Campos campo, Object valor) throws Exception
    {
        if (campo == null) {
            throw new Exception("Campo não informado.");
        } else if ((valor == null || Funcoes.textoVazio(valor.toString().trim())) && (campo.obrigatorio)) { // Verifica se algum Campo obrigatório não foi preenchido
            // A null value, an empty string or text of only spaces counts as missing. The message
            // names the field through Campos.toString.
            throw new Exception("Valor obrigatório não informado. -" + campo.toString() + "- ");
        } else if ((valor == null || Funcoes.textoVazio(valor.toString().trim())) && (!campo.obrigatorio)) { // Verifica se algum Campo não obrigatório não foi preenchido e retorna ''
            // An optional empty value becomes just the separator, whatever the field type. That is
            // how null arguments such as the extension or the ANS register become empty columns.
            return "|";
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_INSCRICAO)) { // Usado para inscrições
            // Inscriptions are accepted only as String. Any other type throws before any cleaning
            // is done.
            if (valor instanceof String) {
                String aux = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
                if (campo.fixo) {
                    // A fixed inscription is trimmed, zero-filled to the width and then cut to the
                    // width. The result is therefore never longer than the field, for example 14
                    // characters for a CNPJ.
                    return substring(Funcoes.preencheZero(aux.trim(), campo.tamanho), campo.tamanho) + "|";
                } else {
                    return substring(aux, campo.tamanho) + "|";
                }
            } else throw new Exception("Inteiro não reconhecido.");
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_NUMERO) || campo.tipo.equalsIgnoreCase(Campos.TIPO_DECIMAL)) { // Usado para inteiros e decimais
            // Only Integer, Double and BigDecimal are accepted here. A Long or a numeric String
            // throws "Inteiro não reconhecido."
            if (valor instanceof Integer  || valor instanceof Double || valor instanceof BigDecimal) {
                // A BigDecimal at scale 2 prints with a point, as in 150.50, and the point is one
                // of CARACTERES_PROIBIDOS handed to limpaString here.
                String aux = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
                if (campo.fixo) {
                    return substring(Funcoes.preencheZero(aux, campo.tamanho), campo.tamanho) +  "|";
                } else {
                    return substring(aux, campo.tamanho) +  "|";
                }
            } else throw new Exception("Inteiro não reconhecido.");
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_STRING)) { // Usado para 'Strings'
            if (valor instanceof String) {
                // Removes pipes and accents, then replaces every character that is not an ASCII
                // letter with a space. For example, "Ana-Maria 2" becomes "Ana Maria  ", keeping
                // its length.
                valor = StringUtil.removerAcentos(StringUtil.removeCaractere((String)valor, '|')).replaceAll("[^a-zA-Z]", " ");
                if (campo.fixo){
                    // Fixed strings are padded with spaces on the DIREITA side by preencheVazio
                    // and then cut, so "Dmed" fills its width of 4 exactly.
                    return substring(Funcoes.preencheVazio(valor.toString(), campo.tamanho, Funcoes.DIREITA), campo.tamanho) + "|";
                } else {
                    return substring(valor.toString(), campo.tamanho) + "|";
                }
            } else {
                throw new Exception("'String' não reconhecida.");
            }
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_ANO)) { // Usado para data no formato 'yyyy'
            // The year must be a String of exactly four characters. A value of "2" or an Integer
            // throws "Data inválida."
            if (valor instanceof String && ((String)valor).length() == 4) {
                return substring((String)valor, campo.tamanho) + "|";
            } else {
                throw new Exception("Data inválida.");
            }
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_DATA)) { // Usado para datas no formato 'yyyyMMdd'
            // Accepts any java.util.Date in the instanceof test, but formats through a
            // java.sql.Date cast. The shown callers pass ResultSet.getDate values or a new
            // java.sql.Date.
            if (valor instanceof Date) {
                return substring(Funcoes.formataData("yyyyMMdd", (java.sql.Date)valor), campo.tamanho) + "|";
            } else {
                throw new Exception("Data não reconhecidade.");
            }
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_BOOLEAN)) { // Usado para 'boolean' no formato 'S/N'
            // true is written as "S" and false as "N", each followed by the separator.
            if (valor instanceof Boolean) {
                return substring(((Boolean)valor).booleanValue() ? "S" : "N", campo.tamanho) + "|";
            } else {
                throw new Exception("'Boolean' não reconhecido.");
            }
        } else {
            // Reached only for a tipo outside the seven Campos codes.
            throw new Exception("Tipo de dados desconhecido.");
        }
    }
    
    /** Cria o arquivo 
	 * @param lancamentos */
    private ArrayList<ArquivoDeclaracaoEletronica> gerarArquivo(HashMap<String, String[]> lancamentos) throws Exception
    {
        // Clearing first means text left by an earlier run that threw or ended early is not
        // carried into this file.
        conteudo.setLength(0);
        
        if (config == null) {
            throw new Exception("XML de configuração não informado");
        }

        ResultSet rsResponsavel = null;
        ResultSet rsDeclarante = null;
        ResultSet rsPagadorBeneficiario = null;
        ResultSet rsLanctosPagadorBeneficiario = null;

        // The header needs only configuration, so it is written before any query runs.
        escreveDmed();

        // Binds parameter 2 of psResponsavel. Integer.parseInt throws NumberFormatException for an
        // empty or non-numeric codigoResponsavel, and criarArquivo catches and reports that.
        psResponsavel.setInt(2, Integer.parseInt(config.getValor("codigoResponsavel").toString()));
        try {
            rsResponsavel = psResponsavel.executeQuery();
            // When no responsible entity is found, generation ends with null and no file. The
            // finally block still closes the result set.
            if (!rsResponsavel.next())
                return null;
            escreveRespo(rsResponsavel);
        } finally {
            if(rsResponsavel !=  null){
                rsResponsavel.close();
            }
        }

        try{
            rsDeclarante = psDeclarante.executeQuery();
            // A missing branch row ends generation the same way, returning null after closing the
            // result set.
            if (!rsDeclarante.next())
                return null;
            escreveDecpj(rsDeclarante);
        } finally {
            if(rsDeclarante !=  null){
                rsDeclarante.close();
            }
        }

        /** Pegar os pagadores a partir dos benficiários  **/
        escrevePss();

        // Payer CPF of the previous row. The query excludes empty payer values, so the first row
        // always counts as a new payer.
        String cpfPagador = "";
        boolean mesmoPagador = false;
        try{
            rsPagadorBeneficiario = psPagadorBeneficiario.executeQuery();
            // Rows arrive ordered by cpfPagador, so all rows of one payer are consecutive.
            // Comparing each row with the previous one is enough to write a single RPPSS per
            // payer. For payers A, A, B, an RPPSS line is written for A on the first row, none on
            // the second, and one for B on the third.
            while (rsPagadorBeneficiario.next()) {

                /** Não repetir pagador **/
                if(cpfPagador.equalsIgnoreCase(rsPagadorBeneficiario.getString("cpfPagador"))){
                    mesmoPagador = true;                                
                }else{
                    cpfPagador = rsPagadorBeneficiario.getString("cpfPagador");
                    mesmoPagador = false;
                }

                /** Caso o CPF do pagador não esteja informado, o CPF informado será o mesmo do  beneficiário **/
                if(Funcoes.textoVazio(limpaMascaraCPF(rsPagadorBeneficiario.getString("cpfPagador")))){
                    // When the payer CPF yields no digits through limpaMascaraCPF, the beneficiary
                    // CPF stands in and the row is forced to count as a new payer. The
                    // payer-versus-beneficiary test below then finds them equal, so no BRPPSS line
                    // is written for that row.
                    cpfPagador = rsPagadorBeneficiario.getString("cpfBeneficiario");
                    mesmoPagador = false;
                }

                try{
                    // An aggregate without GROUP BY returns one row, whose SUM is null when
                    // nothing matches. escreveRppss turns that null into zero, while the branch
                    // for no row at all passes zero directly.
                    if(!mesmoPagador){
                        
                        /** Soma dos valores do pagador **/
                        psValorAnoPagador.setString(2, cpfPagador);
                        ResultSet rsValorAnoPagador = null;
                        try {
                            rsValorAnoPagador = psValorAnoPagador.executeQuery();
                            if (!rsValorAnoPagador.next()){
                                /** Sem lançamentos: escreve valor zero **/
                                escreveRppss(rsPagadorBeneficiario, BigDecimal.ZERO, cpfPagador);
                            }else{
                                escreveRppss(rsPagadorBeneficiario, rsValorAnoPagador, cpfPagador);
                            }
                        } finally {
                            if (rsValorAnoPagador != null){
                                rsValorAnoPagador.close();
                            }
                        }
                    }                    
                }catch (Exception e){
                    // A failure while writing the payer line ends generation with that error. The
                    // inner finally still runs, so the result set is closed.
                    throw e;
                }
                
                // A beneficiary line is written only when the beneficiary CPF differs from the
                // current payer's, ignoring case. A patient who pays for themselves appears only
                // in the RPPSS total.
                try{
                    
                    /** Pagador não está associado ao beneficio **/
                    if(!cpfPagador.equalsIgnoreCase(rsPagadorBeneficiario.getString("cpfBeneficiario"))){
                        // Parameters 2 to 4 identify the beneficiary, either by CPF or by name and
                        // birth date. Parameter 5 limits the sum to the current payer.
                        psValorAnoBeneficiario.setString(2, rsPagadorBeneficiario.getString("cpfBeneficiario")); //cpfPaciente
                        psValorAnoBeneficiario.setString(3, rsPagadorBeneficiario.getString("nomeBeneficiario")); //nomePaciente
                        psValorAnoBeneficiario.setDate(4, rsPagadorBeneficiario.getDate("dataNascimentoBeneficiario")); //dataNascimento
                        psValorAnoBeneficiario.setString(5, cpfPagador);
                        ResultSet rsValorAnoBeneficiario = null;
                        try {
                            rsValorAnoBeneficiario = psValorAnoBeneficiario.executeQuery();
                            // A beneficiary with no row or a null total is skipped. continue moves
                            // to the next payer row, and the finally below still closes this
                            // result set.
                            if (!rsValorAnoBeneficiario.next() || rsValorAnoBeneficiario.getBigDecimal("valorPagoAnoBeneficiario") == null){                            
                                continue;
                            }else{
                                escreveBrppss(rsPagadorBeneficiario, rsValorAnoBeneficiario);
                            }
                        } finally {
                            if (rsValorAnoBeneficiario != null){
                                rsValorAnoBeneficiario.close();
                            }
                        }
                    }                    
                }catch (Exception e){
                    throw e;
                }
            }
        }finally{
            // Closed even when a nested query or write throws, because the exception passes
            // through this finally block.
            if(rsPagadorBeneficiario !=  null){
                rsPagadorBeneficiario.close();
            }
        }

        try{
            // A second pass over the same entry filters, ungrouped, that collects every cash entry
            // that fed the declaration.
            rsLanctosPagadorBeneficiario = psLanctosPagadorBeneficiario.executeQuery();
            while(rsLanctosPagadorBeneficiario.next()){
                // The key is the branch, entry and establishment codes joined together. Repeated
                // rows for one entry, such as one per joined requisition, write the same key
                // again, so each entry appears once. The map belongs to the caller and is filled
                // in place.
                lancamentos.put(
                    rsLanctosPagadorBeneficiario.getString("fil_codigo").concat(rsLanctosPagadorBeneficiario.getString("lcx_codigo")).concat(rsLanctosPagadorBeneficiario.getString("est_codigo")),
                    new String[] { rsLanctosPagadorBeneficiario.getString("fil_codigo"), rsLanctosPagadorBeneficiario.getString("lcx_codigo"), rsLanctosPagadorBeneficiario.getString("est_codigo"), config.getString("anoCalendario") });
            }
        } finally {
            if(rsLanctosPagadorBeneficiario !=  null){
                rsLanctosPagadorBeneficiario.close();
            }
        }

        // The trailer comes after every detail line, including for a declaration with no payers.
        escreveFimdmed();

        // The file name is the current time as 12 digits, from a two-digit year down to seconds.
        String nomeArquivo = Funcoes.formataData("yyMMddHHmmss", new Date());
        ArrayList<ArquivoDeclaracaoEletronica> retorno = new ArrayList<ArquivoDeclaracaoEletronica>();
        // The list always holds exactly one file.
        retorno.add(new ArquivoDeclaracaoEletronica(nomeArquivo, conteudo.toString()));
        return retorno;
    }

    /** Limpa a mascara do CPF e retorna apenas os números **/
    private String limpaMascaraCPF(String valor){
        // Returns "" for null. If Funcoes.temNumero accepts the whole string, it is returned
        // unchanged; otherwise only the single characters temNumero accepts are kept.
        String retorno = "";
        if(Funcoes.temNumero(valor)){
            retorno = valor;
        }else if(valor != null){
            for(int i=0; i < valor.length(); i++){
                if(Funcoes.temNumero(valor.substring(i, (i+1)))){
                    retorno += valor.substring(i, (i+1));
                }
            }
        }
        return retorno;
    }

    /** Cria texto do tipo Dmed **/
    private void escreveDmed() throws Exception
    {
        // When called from gerarArquivo, config has already been checked. This guard only shows a
        // warning through the Laboratorio instance and writes nothing.
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(),"As configurações não foram carregadas.",Funcoes.MENSAGEM_AVISO);
            return;
        }

        StringBuilder aux = new StringBuilder();
        aux.append(getValor(DMED_IDENTIFICADOR_REGISTRO, IDENTIFICADOR_DMED));
        aux.append(getValor(DMED_ANO_REFERENCIA, config.getValor("anoReferencia")));
        aux.append(getValor(DMED_ANO_CALENDARIO, config.getValor("anoCalendario")));
        // new Boolean(String) is true only for "true", ignoring case. Any other text, including
        // "S", gives false and is written as "N".
        aux.append(getValor(DMED_INDICADOR_RETIFICADORA, new Boolean(config.getValor("retificadora").toString())));
        // The receipt number is used only when retificadora is true and numeroRecibo is not empty.
        // It is parsed as BigDecimal after trimming, so non-numeric text throws
        // NumberFormatException.
        if (new Boolean(config.getValor("retificadora").toString()) && !Funcoes.textoVazio(config.getValor("numeroRecibo").toString())) {
            aux.append(getValor(DMED_NUMERO_RECIBO, new BigDecimal(config.getValor("numeroRecibo").toString().trim())));
        } else {
            // Passing null here makes getValor write the optional receipt as an empty column.
            aux.append(getValor(DMED_NUMERO_RECIBO, null));
        }
        aux.append(getValor(DMED_IDENTIFICADOR_ESTRUTURA_LAYOUT, config.getValor("layout")));
        aux.append("\n");
        conteudo.append(aux);
    }

    /** Cria texto do tipo Respo **/
    private void escreveRespo(ResultSet rs) throws Exception
    {
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(),"As configurações não foram carregadas.",Funcoes.MENSAGEM_AVISO);
            return;
        }

        StringBuilder aux = new StringBuilder();
        aux.append(getValor(RESPO_IDENTIFICADOR_REGISTRO, IDENTIFICADOR_RESPO));
        aux.append(getValor(RESPO_CPF, rs.getString("cpf")));
        aux.append(getValor(RESPO_NOME, rs.getString("nome")));

        // Area code and number both come from the same telefoneCompleto column, split by the
        // Funcoes helpers.
        aux.append(getValor(RESPO_DDD, Funcoes.getDDD(rs.getString("telefoneCompleto"))));
        aux.append(getValor(RESPO_TELEFONE, Funcoes.getTelefone(rs.getString("telefoneCompleto"))));
        aux.append(getValor(RESPO_RAMAL, null));
        // The fax column is written without an area code. Only the number part of faxCompleto is
        // used.
        aux.append(getValor(RESPO_FAX, Funcoes.getTelefone(rs.getString("faxCompleto"))));

        aux.append(getValor(RESPO_CORREIO_ELETRONICO, rs.getString("email")));
        aux.append("\n");
        conteudo.append(aux);
    }

    /** Cria texto do tipo Decpj **/
    private void escreveDecpj(ResultSet rs) throws Exception
    {
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(),"As configurações não foram carregadas.",Funcoes.MENSAGEM_AVISO);
            return;
        }

        StringBuilder aux = new StringBuilder();
        aux.append(getValor(DECPJ_IDENTIFICADOR_REGISTRO, IDENTIFICADOR_DECPJ));
        aux.append(getValor(DECPJ_CNPJ, rs.getString("cnpj")));
        aux.append(getValor(DECPJ_NOME_EMPRESARIAL, rs.getString("razaoSocial")));
        // Always the Integer code 1, which getValor writes as "1|".
        aux.append(getValor(DECPJ_TIPO_DECLARANTE, TipoDeclarante.PRESTADOR_SERVICO_SAUDE.codigo));
        // The ANS register here, and the ANS indicator below, are always written as empty columns.
        aux.append(getValor(DECPJ_REGISTRO_ANS, null));
        aux.append(getValor(DECPJ_CNES, rs.getString("cnes")));
        // The responsible CPF comes from configuration rather than from the branch query. It is
        // zero-filled to 11 like the other CPFs.
        aux.append(getValor(DECPJ_CPF_RESPONSAVEL_CNPJ, config.getValor("cpfResponsavelLaboratorio")));
        aux.append(getValor(DECPJ_INDICADOR_SITUACAO_DECLARACAO, new Boolean(config.getValor("situacaoDeclaracao").toString())));
        // The event date is today's date, written as yyyyMMdd, only when situacaoDeclaracao parses
        // to true. Otherwise it is null and written as an empty column.
        aux.append(getValor(DECPJ_DATA_EVENTO, new Boolean(config.getValor("situacaoDeclaracao").toString()) ? new java.sql.Date(new  java.util.Date().getTime()) : null));
        aux.append(getValor(DECPJ_INDICADOR_DECLARANTE_ANS, null));
        aux.append("\n");
        conteudo.append(aux);
    }

    /** Cria texto do tipo Pss **/
    private void escrevePss() throws Exception
    {
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(),"As configurações não foram carregadas.",Funcoes.MENSAGEM_AVISO);
            return;
        }

        // PSS carries no data of its own. It is only the identifier line that opens the payer
        // section.
        StringBuilder aux = new StringBuilder();
        aux.append(getValor(PSS_IDENTIFICADOR_REGISTRO, IDENTIFICADOR_PSS));
        aux.append("\n");
        conteudo.append(aux);
    }

    /** Cria texto do tipo Rppss **/
    private void escreveRppss(ResultSet rs, ResultSet rsValor, String cpf) throws Exception
    {
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(),"As configurações não foram carregadas.",Funcoes.MENSAGEM_AVISO);
            return;
        }

        // A null total becomes zero before scaling. For example, a total of 80 is written from
        // 80.00.
        BigDecimal valor = (rsValor.getBigDecimal("valorPagoAnoPagador") != null ? rsValor.getBigDecimal("valorPagoAnoPagador") : BigDecimal.ZERO).setScale(CASAS, ROUND);

        StringBuilder aux = new StringBuilder();
        // A payer whose CPF has no digits is left out entirely and nothing is appended for them.
        if(!Funcoes.textoVazio(limpaMascaraCPF(cpf)))
        {
            aux.append(getValor(RPPSS_IDENTIFICADOR_REGISTRO, IDENTIFICADOR_RPPSS));
            aux.append(getValor(RPPSS_CPF_RESPONSAVEL_PAGAMENTO, cpf));
            aux.append(getValor(RPPSS_NOME, rs.getString("nomePagador")));

            aux.append(getValor(RPPSS_VALOR_PAGO_RESPONSAVEL_BENEFICIO_PROPRIO, valor));
            aux.append("\n");
            conteudo.append(aux);
        }
    }

    /** Cria texto do tipo Rppss **/
    private void escreveRppss(ResultSet rs, BigDecimal valor, String cpf) throws Exception
    {
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(),"As configurações não foram carregadas.",Funcoes.MENSAGEM_AVISO);
            return;
        }

        // Used when the total query returned no row. The caller passes ZERO, which becomes 0.00.
        valor = valor.setScale(CASAS, ROUND);

        StringBuilder aux = new StringBuilder();                
        // Same CPF rule as the other overload: no digits means no line.
        if(!Funcoes.textoVazio(limpaMascaraCPF(cpf)))
        {
            aux.append(getValor(RPPSS_IDENTIFICADOR_REGISTRO, IDENTIFICADOR_RPPSS));
            aux.append(getValor(RPPSS_CPF_RESPONSAVEL_PAGAMENTO, cpf));
            aux.append(getValor(RPPSS_NOME, rs.getString("nomePagador")));

            aux.append(getValor(RPPSS_VALOR_PAGO_RESPONSAVEL_BENEFICIO_PROPRIO, valor));
            aux.append("\n");
            conteudo.append(aux);
        }
    }

    /** Cria texto do tipo Brppss **/
    private void escreveBrppss(ResultSet rs, ResultSet rsValor) throws Exception
    {
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(),"As configurações não foram carregadas.",Funcoes.MENSAGEM_AVISO);
            return;
        }

        // Unlike the payer overload, this has no fallback for a null total: the caller skips a
        // beneficiary whose total is null, as it skips one with no row.
        BigDecimal valor = rsValor.getBigDecimal("valorPagoAnoBeneficiario").setScale(CASAS, ROUND);

        StringBuilder aux = new StringBuilder();
        // Without digits in the beneficiary CPF, no BRPPSS line is written, even though the CPF
        // field itself is optional.
        if(!Funcoes.textoVazio(limpaMascaraCPF(rs.getString("cpfBeneficiario"))))
        {
            aux.append(getValor(BRPPSS_IDENTIFICADOR_REGISTRO, IDENTIFICADOR_BRPPSS));
            aux.append(getValor(BRPPSS_CPF_BENEFICIARIO, rs.getString("cpfBeneficiario")));
            // Birth date from the payer-beneficiary row, written as yyyyMMdd. A null birth date
            // becomes an empty column.
            aux.append(getValor(BRPPSS_DATA_NASCIMENTO, rs.getDate("dataNascimentoBeneficiario")));
            aux.append(getValor(BRPPSS_NOME, rs.getString("nomeBeneficiario")));

            aux.append(getValor(BRPPSS_VALOR_PAGO_ANO_BENEFICIARIO, valor));
            aux.append("\n");
            conteudo.append(aux);
        }
    }

    /** Cria texto do tipo Fimdmed **/
    private void escreveFimdmed() throws Exception
    {
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(),"As configurações não foram carregadas.",Funcoes.MENSAGEM_AVISO);
            return;
        }

        StringBuilder aux = new StringBuilder();
        aux.append(getValor(FIMDMED_IDENTIFICADOR_REGISTRO ,IDENTIFICADOR_FIMDMED));
        aux.append("\n");
        conteudo.append(aux);
    }

    /**
     * Static name that identifies this declaration type.
     */
    public static String getNomeProtocolo() {
        return "Dmed";
    }

    /** Usado para configurar um arquivo Dmed **/
    public String configurar(JFrame parent, String xml, String cnpj) {
        String retorno = null;
        // The dialog starts from the current XML and the branch CNPJ.
        ConfigurarDmed conf = new ConfigurarDmed(parent, cnpj);
        conf.setXML(xml);
        conf.setVisible(true);
        // getOK is read after setVisible returns. Only a confirmed dialog replaces config;
        // otherwise config is unchanged and null is returned.
        if (conf.getOK()) {
            retorno = conf.getXML();
            config = parseXMLConfiguracao(retorno);
        }
        return retorno;
    }

    private Registro parseXMLConfiguracao(String xml) {
        Registro r = new Registro();
        // Reads the eight keys that escreveDmed, escreveDecpj and gerarArquivo look up later. The
        // value stored for each is whatever StringUtil.getValor returns.
        r.setValor("anoReferencia", StringUtil.getValor(xml, "anoReferencia"));
        r.setValor("anoCalendario", StringUtil.getValor(xml, "anoCalendario"));
        r.setValor("retificadora", StringUtil.getValor(xml, "retificadora"));
        r.setValor("numeroRecibo", StringUtil.getValor(xml, "numeroRecibo"));
        r.setValor("layout", StringUtil.getValor(xml, "layout"));
        r.setValor("codigoResponsavel", StringUtil.getValor(xml, "codigoResponsavel"));
        r.setValor("situacaoDeclaracao", StringUtil.getValor(xml, "situacaoDeclaracao"));
        r.setValor("cpfResponsavelLaboratorio", StringUtil.getValor(xml, "cpfResponsavelLaboratorio"));
        return r;
    }
    
    /** Utilizada para registrar dados para um campo do tipo Dmed **/
    class Campos
    {
        /**
         * Type codes matched by getValor with equalsIgnoreCase.
         */
        public final static String TIPO_STRING = "C";
        public final static String TIPO_NUMERO = "N";
        public final static String TIPO_DATA = "D"; //dataFormato
        public final static String TIPO_ANO = "A"; //dataFormato
        public final static String TIPO_INSCRICAO = "X";
        public final static String TIPO_DECIMAL = "F"; //De 2 casas
        public final static String TIPO_BOOLEAN = "B";
        
        /**
         * Maximum width of the column text. The -1 default is always replaced by the constructor.
         */
        int tamanho = -1;
        String tipo = TIPO_STRING;
        String nomeCampo = null;
        /**
         * When true, getValor pads the value to the exact width: with zeros for numbers and
         * inscriptions, and with spaces on the right for strings.
         */
        boolean fixo = false;
        /**
         * When true, an empty value throws instead of producing an empty column.
         */
        boolean obrigatorio = false;//opcional
        
        public Campos(int tamanho, String tipo, boolean fixo, boolean obrigatorio, String nomeCampo) {
            this.tamanho = tamanho;
            this.tipo = tipo;
            this.fixo = fixo;
            this.obrigatorio = obrigatorio;
            this.nomeCampo = nomeCampo;
        }
        /**
         * Used in getValor's error message for a missing required value.
         */
        public String toString() { return nomeCampo; }
    }
    
    /**
     * The statements are rebuilt on every call, with date bounds inlined as yyyy-MM-dd literals.
     * Any failure is shown to the user and returned as null. null is also returned when no
     * responsible entity or branch row is found.
     */
    public ArrayList<ArquivoDeclaracaoEletronica> criarArquivo(Object owner, String filCodigo, String dataInicial, String dataFinal, HashMap<String, String[]> lancamentos, boolean somenteLancamentosComNota) {
        StringBuilder buf = new StringBuilder();
        
        // Responsible entity of type 'U' in the branch. Parameter 1 is the branch code and
        // parameter 2 the entity code, which is bound in gerarArquivo.
        buf.append(" select ent.ent_cpfcnpj     as cpf ");
        buf.append("       ,ent.ent_razaosocial as nome ");
        buf.append("       ,ent.ent_fone        as telefoneCompleto ");
        buf.append("       ,ent.ent_fax         as faxCompleto ");
        buf.append("       ,ent.ent_email       as email ");
        buf.append("   from entidade ent ");
        buf.append("   join filiais_postocoleta fil on ent.fil_codigo = fil.fil_codigo ");
        buf.append("  where fil.fil_codigo = ? ");
        buf.append("    and ent.ent_codigo = ? ");
        buf.append("    and ent.ent_tipo = '").append("U").append("' ");
        
        psResponsavel = Conexao.getPreparedStatement(buf.toString());
        buf.setLength(0);
        
        // Branch CNPJ, company name and CNES, selected by branch code only.
        buf.append(" select fil_cnpj        as cnpj ");
        buf.append("       ,fil_razaosocial as razaoSocial ");
        buf.append("       ,fil_cnes        as cnes ");
        buf.append("   from filiais_postocoleta ");
        buf.append("  where fil_codigo = ? ");

        psDeclarante = Conexao.getPreparedStatement(buf.toString());
        buf.setLength(0);
        
        // The payer is the first non-null value among the entry's payer, the patient's payer and
        // the patient's own CPF. The same chain is used by every entry query below, so all of them
        // agree on who paid.
        buf.append(" select COALESCE(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf) as cpfPagador ");
        buf.append("       ,COALESCE(lcx.lcx_nomepagador, pac.pac_nomepagador, pac.pac_nome) as nomePagador ");
        buf.append("       ,pac.pac_cpf as cpfBeneficiario ");
        buf.append("       ,pac.pac_datanasc as dataNascimentoBeneficiario ");
        buf.append("       ,pac.pac_nome as nomeBeneficiario ");
        buf.append("   from lanctocaixa lcx ");
        buf.append("   join filiais_postocoleta fil on lcx.fil_codigo = fil.fil_codigo ");
        buf.append("   join requisicaolanctocaixa rlc on lcx.fil_codigo = rlc.fil_codigo and lcx.lcx_codigo = rlc.lcx_codigo and lcx.est_codigo = rlc.est_codigo ");
        buf.append("   join requisicao req on rlc.fil_codigo = req.fil_codigo and rlc.req_codigo = req.req_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        // The optional joins keep only entries with an uncancelled settlement, receivable and
        // invoice in the listed situations, and a requisition that is not excluded. The same block
        // is repeated in all four entry queries so that they select the same entries.
        if (somenteLancamentosComNota) {
            buf.append("         join baixalanctocaixa  blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
            buf.append("         join baixa             bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
            buf.append("         join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
            buf.append("         join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
            buf.append("         join notafiscal        nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) ");
            buf.append("            or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("') ) ) and NOT req.req_excluida ");
        }
        buf.append("  where fil.fil_codigo = ? ");
        // Only entries of type 'C' that have not been cancelled are counted.
        buf.append("    and lcx.lcx_tipo = '").append("C").append("' ");
        buf.append("    and lcx.lcx_datacancelado is null");
        // Drops rows whose payer chain ends empty or equals the bare mask string.
        buf.append("    and ((coalesce(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf, '') != '   .   .   -  ') and (coalesce(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf, '') != ''))");
            
        // Each date bound is added only when given. An empty bound leaves that side open.
        if (dataInicial != null && !Funcoes.textoVazio(dataInicial))
            buf.append(" and cast(lcx.lcx_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        if (dataFinal != null && !Funcoes.textoVazio(dataFinal))
            buf.append(" and cast(lcx.lcx_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");

        // One row per patient-and-payer combination. HAVING drops combinations whose total is not
        // positive.
        buf.append("  group by pac.pac_nome, pac.pac_cpf, pac.pac_nomepagador, pac.pac_cpfpagador, pac.pac_datanasc, lcx.lcx_cpfpagador, lcx.lcx_nomepagador ");
        buf.append(" having SUM(COALESCE(lcx.lcx_valortotal, 0)) > 0 ");
        // Ordering by payer first is what lets gerarArquivo write each payer's RPPSS line only
        // once.
        buf.append("  order by cpfPagador ");
        buf.append("          ,cpfBeneficiario ");
        buf.append("          ,dataNascimentoBeneficiario ");
        
        psPagadorBeneficiario = Conexao.getPreparedStatement(buf.toString());
        buf.setLength(0);
        
        // Same joins and filters as the payer-beneficiary query, without grouping. It returns
        // entry keys for the lancamentos map.
        buf.append(" select lcx.fil_codigo, lcx.lcx_codigo, lcx.est_codigo ");
        buf.append("   from lanctocaixa lcx ");
        buf.append("   join filiais_postocoleta fil on lcx.fil_codigo = fil.fil_codigo ");
        buf.append("   join requisicaolanctocaixa rlc on lcx.fil_codigo = rlc.fil_codigo and lcx.lcx_codigo = rlc.lcx_codigo and lcx.est_codigo = rlc.est_codigo ");
        buf.append("   join requisicao req on rlc.fil_codigo = req.fil_codigo and rlc.req_codigo = req.req_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        if (somenteLancamentosComNota) {
            buf.append("         join baixalanctocaixa  blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
            buf.append("         join baixa             bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
            buf.append("         join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
            buf.append("         join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
            buf.append("         join notafiscal        nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) ");
            buf.append("            or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("') ) ) and NOT req.req_excluida ");
        }
        buf.append("  where fil.fil_codigo = ? ");
        buf.append("    and lcx.lcx_tipo = '").append("C").append("' ");
        buf.append("    and lcx.lcx_datacancelado is null");
        buf.append("    and ((coalesce(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf, '') != '   .   .   -  ') and (coalesce(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf, '') != ''))");
            
        if (dataInicial != null && !Funcoes.textoVazio(dataInicial))
            buf.append(" and cast(lcx.lcx_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        if (dataFinal != null && !Funcoes.textoVazio(dataFinal))
            buf.append(" and cast(lcx.lcx_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");

        psLanctosPagadorBeneficiario = Conexao.getPreparedStatement(buf.toString());
        buf.setLength(0);
        
        // Parameter 2 is the payer CPF. Counting only rows where that payer is the patient gives
        // the amount paid for the payer's own care.
        buf.append(" select SUM(COALESCE(lcx.lcx_valortotal, 0)) as valorPagoAnoPagador ");
        buf.append("   from lanctocaixa lcx ");
        buf.append("   join filiais_postocoleta fil on lcx.fil_codigo = fil.fil_codigo ");
        buf.append("   join requisicaolanctocaixa rlc on lcx.fil_codigo = rlc.fil_codigo and lcx.lcx_codigo = rlc.lcx_codigo and lcx.est_codigo = rlc.est_codigo ");
        buf.append("   join requisicao req on rlc.fil_codigo = req.fil_codigo and rlc.req_codigo = req.req_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        if (somenteLancamentosComNota) {
            buf.append("         join baixalanctocaixa  blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
            buf.append("         join baixa             bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
            buf.append("         join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
            buf.append("         join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
            buf.append("         join notafiscal        nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) ");
            buf.append("            or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("') ) ) and NOT req.req_excluida ");
        }
        buf.append("  where fil.fil_codigo = ? ");
        buf.append("    and lcx.lcx_tipo = '").append("C").append("' ");
        buf.append("    and lcx.lcx_datacancelado is null");
        buf.append("     and COALESCE(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf, '') = ? ");
        buf.append("     and COALESCE(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf, '') = pac.pac_cpf ");
            
        if (dataInicial != null && !Funcoes.textoVazio(dataInicial))
            buf.append(" and cast(lcx.lcx_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        if (dataFinal != null && !Funcoes.textoVazio(dataFinal))
            buf.append(" and cast(lcx.lcx_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");

        psValorAnoPagador = Conexao.getPreparedStatement(buf.toString());
        buf.setLength(0);
        
        // Parameter 2 is the beneficiary CPF, 3 the name, 4 the birth date and 5 the payer.
        buf.append(" select SUM(COALESCE(lcx.lcx_valortotal, 0)) as valorPagoAnoBeneficiario ");
        buf.append("   from lanctocaixa lcx ");
        buf.append("   join filiais_postocoleta fil on lcx.fil_codigo = fil.fil_codigo ");
        buf.append("   join requisicaolanctocaixa rlc on lcx.fil_codigo = rlc.fil_codigo and lcx.lcx_codigo = rlc.lcx_codigo and lcx.est_codigo = rlc.est_codigo ");
        buf.append("   join requisicao req on rlc.fil_codigo = req.fil_codigo and rlc.req_codigo = req.req_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        if (somenteLancamentosComNota) {
            buf.append("         join baixalanctocaixa  blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
            buf.append("         join baixa             bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
            buf.append("         join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
            buf.append("         join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
            buf.append("         join notafiscal        nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) ");
            buf.append("            or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("') ) ) and NOT req.req_excluida ");
        }
        buf.append("  where fil.fil_codigo = ? ");
        buf.append("    and lcx.lcx_tipo = '").append("C").append("' ");
        buf.append("    and lcx.lcx_datacancelado is null");
        // Matches the patient by a non-blank CPF or by name and birth date. In SQL a null birth
        // date never compares equal, so such a patient can only match by CPF.
        buf.append("    and ((pac.pac_cpf = ? and pac.pac_cpf IS NOT NULL and trim(pac.pac_cpf) != '') OR (pac.pac_nome = ? and pac.pac_datanasc = ?)) ");
        buf.append("    and COALESCE(lcx.lcx_cpfpagador, pac.pac_cpfpagador, pac.pac_cpf, '') = ? ");
            
        if (dataInicial != null && !Funcoes.textoVazio(dataInicial))
            buf.append(" and cast(lcx.lcx_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' ");
        if (dataFinal != null && !Funcoes.textoVazio(dataFinal))
            buf.append(" and cast(lcx.lcx_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' ");
       
        psValorAnoBeneficiario = Conexao.getPreparedStatement(buf.toString()); 
       
        // Parameter 1 of all six statements is the branch code. gerarArquivo relies on this
        // binding having been done before it runs.
        try {
            psResponsavel.setString(1, filCodigo);
            psDeclarante.setString(1, filCodigo);
            psPagadorBeneficiario.setString(1, filCodigo);
            psLanctosPagadorBeneficiario.setString(1, filCodigo);
            psValorAnoPagador.setString(1, filCodigo);
            psValorAnoBeneficiario.setString(1, filCodigo);
            return gerarArquivo(lancamentos);
        } catch (Exception e) {
            // Any exception from binding or generation is shown to the user with owner used as the
            // parent component, and the method returns null.
            ErrorLogger.mostraMensagem((Component)owner, "Não foi possível gerar arquivo.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }
    }
}
