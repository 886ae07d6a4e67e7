/*
 * Defines the contract that each external-laboratory exporter implements, plus string constants
 * shared by every implementer. Instances come from FabricaExportador.novoExportador, which picks
 * an implementation per Protocolo. exportarExames runs an export and returns a
 * RetornoImpressaoEtiquetas. estornarExames works on a list of exam Registro rows and returns a
 * RetornoEstornarLote, while getMaiorCodigoLote and imprimeRelatorio take a laboratory code, a
 * branch code and a JDBC Statement. All database work in this contract goes through Statement
 * objects passed in by the caller, so the caller owns them and their connections.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * As interface fields, all constants below are implicitly public, static and final. Implementers
 * can use them unqualified, while other classes refer to them as Exportador.NAME.
 */
public interface Exportador
{
    /**
     * These values are plain strings, so renaming a constant is harmless, but changing its text
     * changes every lookup that uses it at once.
     */
    String LISTA_EXAMES              = "listaexames";
    String LISTA_TODOS_EXAMES        = "listatodosexames";
    String LISTA_EXAMES_DESM_ANTIGOS = "listaexamesdesmantigos";
    String NOVO_LOTE                 = "novoLote";
    String TABELA_LOTEEXTERNO                 = "loteexterno";
    String TABELA_LOTEEXTERNOEXAMEREQUISICAODESM                 = "loteexternoexamerequisicaodesm";
    String TABELA_LOTEEXTERNOEXAMEREQUISICAORECIP                 = "loteexternoexamerequisicaorecip";
    String TABELA_LOTEEXTERNOEXAMEREQUISICAO                 = "loteexternoexamerequisicao";
    String TABELA_LOTEEXTERNOREQUISICAO                 = "loteexternorequisicao";
    /**
     * From here on the explicit public static final adds nothing to what an interface field
     * already has. Pairs such as REC_KODIGO/REC_CODIGO and MCO_KODIGO/MCO_CODIGO are different
     * strings, so one cannot replace the other.
     */
    public static final String REC_KODIGO = "rec_kodigo";
    public static final String MCO_KODIGO = "mco_kodigo";
    public static final String EXA_KODIGO = "exa_kodigo";
    public static final String REC_CODIGO = "rec_codigo";
    public static final String FIL_KODIGO = "fil_kodigo";
    public static final String USR_CODCRIACAO = "usr_codcriacao";
    public static final String LEX_DATAHORA = "lex_datahora";
    public static final String LEX_CODIGO = "lex_codigo";
    public static final String REQ_ALTURA = "req_altura";
    public static final String REQ_PESO = "req_peso";
    public static final String REQ_OBS = "req_obs";
    public static final String REQ_DUM = "req_dum";
    public static final String REQ_HORA = "req_hora";
    public static final String REQ_DATA = "req_data";
    public static final String REQ_IDADE = "req_idade";
    public static final String REQ_CODIGO = "req_codigo";
    public static final String REQ_DATANASC = "req_datanasc";
    public static final String EXR_VOLUMEDIURESE = "exr_volumediurese";
    public static final String EXR_TEMPODIURESE = "exr_tempodiurese";
    public static final String EXR_CODIGOAPOIADO = "exr_codigoapoiado";
    public static final String EXR_DATAMATERIAL = "exr_datamaterial";
    public static final String EXR_DESCRICAOMATERIAL = "exr_descricaomaterial";
    public static final String MCO_CODIGO = "mco_codigo";
    public static final String EXA_CODIGO = "exa_codigo";
    public static final String PAC_DATANASC = "pac_datanasc";
    public static final String PAC_SEXO = "pac_sexo";
    public static final String PAC_NOME = "pac_nome";
    public static final String PAC_CODIGO = "pac_codigo";
    public static final String FIL_CODIGO = "fil_codigo";
    /**
     * CODIGO_MATERIAL, CODIGO_EXAME and ID_ALVARO are camelCase, unlike the prefixed lowercase
     * keys around them, so any case-sensitive use must match them exactly.
     */
    public static final String CODIGO_MATERIAL = "codigoMaterial";
    public static final String CODIGO_EXAME = "codigoExame";
    public static final String PAC_DUM = "pac_dum";
    public static final String CON_CODIGO = "con_codigo";
    public static final String LAE_CODIGO = "lae_codigo";
    public static final String ELE_XML_LAB_EXTERNO = "ele_xmllabexterno";
    public static final String EXA_DESCRICAO = "exa_descricao";
    public static final String MCO_DESCRICAO = "mco_descricao";
    public static final String ID_ALVARO = "idAlvaro";




    /**
     * Every input arrives as a parameter rather than from shared state, so each call must supply
     * the three Statements, printer settings and lot options. The final modifiers on these
     * parameters bind nothing in an implementation, and stLoteExterno has none. checkCancelamento
     * and checkPausa are Callables an implementation can poll. Because Callable.call declares
     * Exception and this method declares no checked exception, an implementation has to catch
     * whatever they throw itself.
     */
    public RetornoImpressaoEtiquetas exportarExames(final String CodigoDaFilial,
                                                                      final String codigoLaboratorio,
                                                                      final String codigoRequisicao,
                                                                      final boolean selecionarRequisicoesPoucoMatDesm,
                                                                      final List<Registro> Requisicoes,
                                                                      final int tipoEtiquetas,
                                                                      final boolean etiquetas,
                                                                      final int quantidadeDeEtiquetas,
                                                                      Statement stLoteExterno,
                                                                      final Statement stExames,
                                                                      final Statement stRequisicoes,
                                                                      final String codigoImpressora,
                                                                      final boolean exportarApenasNaoImpressasOuJaLiberado,
                                                                      final String nomeUsuario,
                                                                      final boolean reimpressaoHistorico,
                                                                      final boolean zerar, // zera sequência de lote do laboratorio externo
                                                                      final boolean forcarReimpressaoHistorico,
                                                                      final String usuario,
                                                                      final int indiceLote, // código do lote da reimpressão do histórico
                                                                      final int xmlVerLote, // Lote com dados por amostras
                                                                      final int xmlVerProtocolo, // protocolo por soro/urina
                                                                      final boolean passarDadosPacXMLLote, // enviar nodo PACIENTE com dados do titular das amostras
                                                                      final boolean enviarExamesDiferentesSegSoroUrina,
                                                                      final String xmlVerTagExamesUrinaSoro,
                                                                      final String quantidadeEtiquetasLeitorQRCode,
                                                                      final String[] nomesImpressoras,
                                                                      final ImpressorasLabExterno impressorasLabExterno,
                                                                      final String defaultPrinter,
                                                                      final Callable<Boolean> checkCancelamento,
                                                                      final Callable<Boolean> checkPausa,
                                                                      final LaboratorioExterno labExtSelecionado,
                                                                      final boolean naoImprimirRelatorioSoro,
                                                                      final String codigoLoteExterno,
                                                                      final Statement stDadosUsuario
   )








    ;
    /**
     * Returns a plain int and declares no checked exception, so an implementation must turn any
     * SQLException from st into a result or an unchecked exception. The public abstract modifiers
     * are already implicit for interface methods.
     */
    public abstract int getMaiorCodigoLote(
        String codigoLaboratorio,
        String codigoFilial,
        LaboratorioExterno labExt,
        Statement st,
        String usuario
    );

    /**
     * Takes no arguments, so its result can depend only on the implementing object itself.
     */
    public abstract String getTagCodigo();
    /**
     * Returns the report as raw bytes and declares Exception, so every caller must catch or
     * rethrow. protocolVersion, layoutVersion and qtdEtiquetas are unconstrained ints here, and
     * their accepted values are up to each implementation.
     */
    public abstract byte[] imprimeRelatorio(
        boolean incluirCodigo,
        String codigoLaboratorio,
        String codigoFilial,
        List<Registro> listaExames,
        int indiceLote,
        Statement stmt,
        int protocolVersion,
        int qtdEtiquetas,
        int layoutVersion,
        String usuario
    )
        throws Exception
    ;
    /**
     * Shares several parameters with exportarExames, such as checkCancelamento, checkPausa,
     * labExtSelecionado and codigoLoteExterno. Unlike it, this method declares Exception, so a
     * failure in those Callables or in stmt may reach the caller.
     */
    public abstract RetornoEstornarLote estornarExames(
        String codigoLaboratorio,
        List<Registro> listaExames,
        String codigoFilial,
        boolean confirmaEstornar,
        Statement stmt,
        Callable<Boolean> checkCancelamento,
        Callable<Boolean> checkPausa,
        int boxId,
        LaboratorioExterno labExtSelecionado,
        boolean exportarApenasNaoImpressasOuJaLiberado,
        String codigoLoteExterno,
        int protocolVersion,
        int layoutVersion,
        String usuario,
        String nomeUsuario
    )
        throws Exception
    ;


}
