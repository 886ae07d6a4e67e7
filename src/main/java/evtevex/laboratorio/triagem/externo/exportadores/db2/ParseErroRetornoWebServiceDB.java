/*
 * Turns a DB web-service response for one request record into a list of per-exam error entries,
 * and marks that record's exam registries as rejected or exported. The constructor does all the
 * work. An empty response rejects the whole request and every exam. A response that has all six
 * partial-acceptance tags is split into pedidos, and each error is matched to exams by their cd_db
 * code through processaPedidos, processaMotivosErros and marcaRejeitado. After that,
 * marcaDesmRejeitado and marcaExameRejeitado reconcile the desm exams, write exr_situacao "0" or
 * exa_exportado, and collect the rejected exams, which then replace listaexames. Any other
 * response leaves the record untouched, and instances made with the no-arg constructor only serve
 * as error entries.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ParseErroRetornoWebServiceDB {
    
    private String filial;
    private String requisicao;
    private String numeroPedidoDB;
    private String exame;
    private String examePai;
    private String materialPai;
    private String exameDB;
    private int codigoErro;
    private String material;
    private String descricao;
    /**
     * The record given to the constructor; whenever rejected exams were collected, its listaexames
     * is replaced by a list holding only those exams.
     */
    private Registro registroEstornado = null;
    /**
     * Error entries are collected only on the instance built from a response; the entries
     * themselves keep this list empty.
     */
    private List<ParseErroRetornoWebServiceDB> listaErroRetornoDB = new ArrayList<>();
    private String codigoMaterial;
    private String codigoMaterialPai;
    /**
     * Field that exr_situacao and exa_exportado are written to: backup_lista_exames when the
     * record has it, else listaexames. So the flags may land in a different list from the one
     * being iterated.
     */
    private String campoListaExames = "";
    /**
     * Becomes true when an old desm entry matches a new desm exam whose EXAME_REJEITADO is true;
     * callers read it through isExamesDesmRejeitado.
     */
    private boolean examesDesmRejeitado = false;
    
    /**
     * Keys written into Registro values as boolean flags, at request, exam and desm-exam level.
     */
    public static final String REQUISICAO_REJEITADA = "req_rejeitada";
    public static final String EXAME_REJEITADO = "exa_rejeitado";
    public static final String EXAME_DESM_REJEITADO = "exa_desm_rejeitado";
    
    public ParseErroRetornoWebServiceDB() {
    }
    
    /**
     * digitosTuboFilial is how many leading characters of NumeroAtendimentoApoiado hold the
     * filial. The connection behind st is used to look up parent material abbreviations.
     */
    public ParseErroRetornoWebServiceDB(String retorno, Registro registro, int digitosTuboFilial, Statement st) throws SQLException {
        // Set first because alteraSituacaoExameRejeitado and marcaExameExportado read it on every
        // call below.
        campoListaExames = registro.possuiCampo("backup_lista_exames") ? "backup_lista_exames" : "listaexames";
        registroEstornado = registro;
        // An empty response is treated as a communication failure, so every exam is rejected
        // unconditionally.
        if (StringUtil.isEmpty(retorno)) {
            registro.setValor(REQUISICAO_REJEITADA, true);
            List<Registro> exames = (List<Registro>) registro.getValor("listaexames");
            List<Registro> examesEstornados = new ArrayList<>();
            for (Registro exa : exames) {
                List<Registro> examesDesmembrados = (List<Registro>) exa.getValor("listaexamesdesmantigos");
                    // Both flags are set on each exam, whether or not it has old desm entries; any
                    // old desm entries are flagged as well.
                    exa.setValor(EXAME_DESM_REJEITADO, true);
                    exa.setValor(EXAME_REJEITADO, true);
                    alteraSituacaoExameRejeitado(registro, exa.getString("exa_codigo"), exa.getString("mco_codigo"), "0", false);
                    examesEstornados.add(exa);
                    if (examesDesmembrados != null && !examesDesmembrados.isEmpty()) {
                        for (Registro exaDesm : examesDesmembrados) {
                            exaDesm.setValor(EXAME_REJEITADO, true);
                        }
                    }
                    ParseErroRetornoWebServiceDB parse = new ParseErroRetornoWebServiceDB();
                    parse.setFilial(registro.getString("fil_codigo"));
                    parse.setRequisicao(registro.getString("req_codigo"));
                    parse.setNumeroPedidoDB("");
                    parse.setExameDB("");
                    // When exa_kodigo is empty, exame is "" and examePai is exa_codigo. Otherwise
                    // exame is exa_codigo and examePai is exa_kodigo. For example, exa_codigo "A1"
                    // with exa_kodigo "P9" gives exame "A1" and pai "P9".
                    String desm = StringUtil.isEmpty(exa.getString("exa_kodigo")) ? "" : exa.getString("exa_codigo");
                    parse.setExame(desm);
                    parse.setExamePai(StringUtil.isEmpty(exa.getString("exa_kodigo")) ? exa.getString("exa_codigo") : exa.getString("exa_kodigo"));
                    if (!StringUtil.isEmpty(exa.getString("mco_kodigo"))) {
                        // The parent material abbreviation is filled only when mco_kodigo is set,
                        // either from the exam itself or through a BDUtil lookup.
                        parse.setMaterialPai(exa.getString("mco_kodigo").equals(exa.getString("exa_codigo")) ? exa.getString("mco_abreviatura") : BDUtil.getExameMatColetaAbreviatura(exa.getString("fil_kodigo"), exa.getString("exa_kodigo"), exa.getString("mco_kodigo")));
                    }
                    parse.setCodigoMaterialPai(StringUtil.isEmpty(exa.getString("mco_kodigo")) ? exa.getString("mco_codigo") : exa.getString("mco_kodigo"));
                    parse.setMaterial(exa.getString("mco_abreviatura"));
                    parse.setCodigoMaterial(exa.getString("mco_codigo"));
                    // A desm exam gets the "Desm. <code> - " prefix, so "A1" yields "Desm. A1 -
                    // Erro de comunicação com o DB".
                    parse.setDescricao(StringUtil.isEmpty(desm) ? "Erro de comunicação com o DB" : "Desm. " + desm + " - Erro de comunicação com o DB");
                    listaErroRetornoDB.add(parse);
                }
            // Every exam was added above, so the replacement list holds the same exams in a new
            // list.
            if (!examesEstornados.isEmpty())
                registroEstornado.substituirValor("listaexames", examesEstornados);
            return;
        }
        
        // Only a response carrying all six tags is processed; any other non-empty response leaves
        // the record's flags unchanged.
        if (loteParcialmenteAceito(retorno)) {
            //processa pedidos
            processaPedidos(retorno, registro, digitosTuboFilial, st);
            List<Registro> examesEstornados = new ArrayList<>();
            List<Registro> exames = (List<Registro>) registro.getValor("listaexames");
            // Assumed true, then cleared by marcaExameRejeitado as soon as one exam is not
            // rejected. It survives only when every exam is rejected, and in that case the next
            // step sets exr_situacao "0" on every entry.
            registro.setValor(REQUISICAO_REJEITADA, true);
            for (final Registro exa : exames) {
                marcaDesmRejeitado(exa);
                marcaExameRejeitado(registro, examesEstornados, exa);
            }
            if (registro.getBoolean(REQUISICAO_REJEITADA))
                alteraSituacaoExameRejeitado(registro, null, null, "0", true);
            if (!examesEstornados.isEmpty())
                registroEstornado.substituirValor("listaexames", examesEstornados);
        }
    }
    
    /**
     * For an exam with old desm entries, marks the exam rejected and then looks up each old entry
     * among the exam's own listaexames, matching exa_codigo and mco_codigo case-insensitively. If
     * no candidate matches, or the match has no EXAME_REJEITADO key, both flags on the exam are
     * cleared. If the match carries the key set to true, examesDesmRejeitado is set. Exams without
     * old desm entries keep whatever processaMotivosErros set.
     */
    private void marcaDesmRejeitado(Registro exa) {
        List<Registro> examesDesmembrados = (List<Registro>) exa.getValor("listaexamesdesmantigos");
        if (examesDesmembrados != null && !examesDesmembrados.isEmpty()) {
            exa.setValor(EXAME_DESM_REJEITADO, true);
            exa.setValor(EXAME_REJEITADO, true);
            for(Registro exaDesm : examesDesmembrados) {
                // The candidate list is the exam's own listaexames, meaning its new desm exams,
                // not the record's list.
                List<Registro> examesDesmembradosNovos = (List<Registro>) exa.getValor("listaexames");
                Optional<Registro> exaAux = examesDesmembradosNovos
                        .stream()
                        .filter(candidato -> 
                            candidato.getString("exa_codigo").equalsIgnoreCase(exaDesm.getString("exa_codigo")) &&
                            candidato.getString("mco_codigo").equalsIgnoreCase(exaDesm.getString("mco_codigo")))
                        .findAny();
                if (exaAux.isPresent()) {
                    if (!exaAux.get().possuiCampo(EXAME_REJEITADO)) {
                        exaDesm.setValor(EXAME_REJEITADO, false);
                        exa.setValor(EXAME_REJEITADO, false);
                        exa.setValor(EXAME_DESM_REJEITADO, false);
                    }else {
                        if (exaAux.get().getBoolean(EXAME_REJEITADO))
                            examesDesmRejeitado = true;
                    } 
                } else {
                    exa.setValor(EXAME_REJEITADO, false);
                    exa.setValor(EXAME_DESM_REJEITADO, false);
                }
            }
        }
    }
    
    /**
     * A non-rejected exam is marked exported and clears the request-level rejection. A rejected
     * exam gets exr_situacao "0" and is collected for the replacement list.
     */
    private void marcaExameRejeitado(Registro registro, List<Registro> examesEstornados, Registro exa) {
        if (!exa.getBoolean(EXAME_REJEITADO)) {
            marcaExameExportado(registro, exa.getString("exa_codigo"), exa.getString("mco_codigo"));
            registro.setValor(REQUISICAO_REJEITADA, false);
        }else {
            if (exa.getBoolean(EXAME_REJEITADO)) {
                alteraSituacaoExameRejeitado(registro, exa.getString("exa_codigo"), exa.getString("mco_codigo"), "0", false);
                examesEstornados.add(exa);
            }
        }
    }
    
    /**
     * Flags only the first entry in campoListaExames whose codes match exactly; the comparison is
     * case-sensitive, unlike the one in marcaDesmRejeitado.
     */
    private void marcaExameExportado(Registro registro, String exaCodigo, String mcoCodigo) {
        List<Registro> exames = (List<Registro>) registro.getValor(campoListaExames);
        for (Registro exa : exames) {
            if (exa.getString("exa_codigo").equals(exaCodigo) &&
                    exa.getString("mco_codigo").equals(mcoCodigo)) {
                exa.setValor("exa_exportado", true);
                break;
            }
        }
    }
    
    /**
     * With marcarTodos true, the code match is skipped and every entry receives the situation; the
     * constructor passes null codes only in that case.
     */
    private void alteraSituacaoExameRejeitado(Registro registro, String exaCodigo, String mcoCodigo, String situacao, boolean marcarTodos) {
        List<Registro> exames = (List<Registro>) registro.getValor(campoListaExames);
        for (Registro exa : exames) {
            if (marcarTodos || (exa.getString("exa_codigo").equals(exaCodigo) &&
                    exa.getString("mco_codigo").equals(mcoCodigo))) {
                exa.setValor("exr_situacao", situacao);
            }
        }
    }
    
    private void processaPedidos(String retorno, Registro registro, int digitosTuboFilial, Statement st)
            throws SQLException {
        // Each pedido block is handled separately, because it carries its own filial, request
        // number and DB order number.
        String[] pedidos = StringUtil.getValores(retorno, DBCamposRetorno.TAG_PEDIDOS.getTag());
        for (String pedido : pedidos)
            processaMotivosErros(retorno, registro, pedido, digitosTuboFilial, st);
    }
    
    private void processaMotivosErros(String retorno, Registro registro, String pedido, int digitosTuboFilial, Statement st)
            throws SQLException {
        // Error blocks are read from the whole response rather than from the pedido, so each
        // pedido is checked against all of them.
        String[] examesErro = StringUtil.getValores(retorno, DBCamposRetorno.TAG_ERRO_CT_CONFIRMACAO_PROCEDIMENTO_V2.getTag());
        String filialRequisicao = StringUtil.getValor(pedido, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
        // Example: with digitosTuboFilial 3 and "10012345.1", the filial part is "100", and the
        // request part "12345.1" is cut at the dot to "12345". The value must be at least
        // digitosTuboFilial long, or substring throws.
        String filialCodigo = StringUtil.removeZerosEsquerda(filialRequisicao.substring(0, digitosTuboFilial));
        String requisicaoCodigo = StringUtil.removeZerosEsquerda(filialRequisicao.substring(digitosTuboFilial, filialRequisicao.length()));
        requisicaoCodigo = requisicaoCodigo.contains(".") ? requisicaoCodigo.substring(0, requisicaoCodigo.indexOf(".")) : requisicaoCodigo; 
        String numeroPedido = StringUtil.getValor(pedido, DBCamposRetorno.TAG_NUMERO_ATENDIMENTO_DB.getTag());
        // A fresh entry is built for each exam and each error, and it is stored only if a match
        // filled its examePai.
        ParseErroRetornoWebServiceDB parse = null;
        for (String erro : examesErro) {
            List<Registro> exames = (List<Registro>) registro.getValor("listaexames");
            for (Registro exa : exames) {
                parse = new ParseErroRetornoWebServiceDB();
                parse.setFilial(filialCodigo);
                parse.setNumeroPedidoDB(numeroPedido);
                parse.setExameDB(StringUtil.getValor(erro, DBCamposRetorno.TAG_ERRO_CODIGO_EXAME_DB.getTag()));
                // The record takes part only if its filial matches case-insensitively and the
                // request code equals req_codigo or req_codigomae.
                if (registro.getString("fil_codigo").equalsIgnoreCase(parse.getFilial()) &&
                        (registro.getString("req_codigo").equals(requisicaoCodigo) ||
                            registro.getString("req_codigomae").equals(requisicaoCodigo))) {
                    parse.setRequisicao(registro.getString("req_codigo"));
                    // Exams with old desm entries are matched through those entries instead of the
                    // exam itself; if several match, the last one's data stays on the entry.
                    List<Registro> examesDesmembrados = (List<Registro>) exa.getValor("listaexamesdesmantigos");
                    if (examesDesmembrados != null && !examesDesmembrados.isEmpty()) {
                        for (Registro exaDesm : examesDesmembrados) {
                            marcaRejeitado(parse, exaDesm, st);
                        }
                    } else 
                        marcaRejeitado(parse, exa, st);
                    // If Codigo is not numeric, Integer.parseInt throws NumberFormatException and
                    // processing stops. It must run before trataDescricaoErro, which checks for
                    // code 7.
                    parse.setCodigoErro(Integer.parseInt(StringUtil.getValor(erro, DBCamposRetorno.TAG_ERRO_INTEGRACAO_CODIGO.getTag())));
                    // On a fresh entry, examePai is set only by a successful marcaRejeitado, so
                    // unmatched exams produce no error entry.
                    if(!StringUtil.isEmpty(parse.getExamePai())) {
                        trataDescricaoErro(parse, erro);
                    listaErroRetornoDB.add(parse);
                    }
                }
            }
        }
    }
    
    /**
     * Compares the cd_db value inside ele_xmllabexterno with the error's exam code. On a match, it
     * flags the exam and fills the entry's exam and material fields using the same rules as the
     * empty-response path, then returns true.
     */
    private boolean marcaRejeitado(ParseErroRetornoWebServiceDB parse, Registro exa, Statement st) throws SQLException {
        if (StringUtil.getValor(exa.getString("ele_xmllabexterno"), "cd_db").equals(parse.getExameDB())) {
            exa.setValor(EXAME_REJEITADO, true);
            parse.setExame(StringUtil.isEmpty(exa.getString("exa_kodigo")) ? "" : exa.getString("exa_codigo"));
            parse.setExamePai(StringUtil.isEmpty(exa.getString("exa_kodigo")) ? exa.getString("exa_codigo") : exa.getString("exa_kodigo"));
            if (!StringUtil.isEmpty(exa.getString("mco_kodigo"))) {
                // If mco_kodigo equals mco_codigo, the exam's own abbreviation is reused;
                // otherwise it is looked up with the caller's connection.
                parse.setMaterialPai(exa.getString("mco_kodigo").equals(exa.getString("mco_codigo")) ? exa.getString("mco_abreviatura") : getExameMatColetaAbreviatura(exa.getString("fil_codigo"), exa.getString("exa_kodigo"), exa.getString("mco_kodigo"), st));
            }
            parse.setCodigoMaterialPai(StringUtil.isEmpty(exa.getString("mco_kodigo")) ? exa.getString("mco_codigo") : exa.getString("mco_kodigo"));
            parse.setMaterial(exa.getString("mco_abreviatura"));
            parse.setCodigoMaterial(exa.getString("mco_codigo"));
            return true;
        }
        return false;
    }
    
    /**
     * Returns the abbreviation from the first row matching filial, exam and material, or null when
     * there is no row. The values are bound as parameters.
     */
    public String getExameMatColetaAbreviatura(String filCodigo, String exaCodigo, String mcoCodigo, Statement st) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("select a.mco_abreviatura from materialcoleta a left join examematcoleta b ");
        query.append("on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        query.append("where b.fil_codigo = ?");
        query.append(" and b.exa_codigo = ?");
        query.append(" and b.mco_codigo = ?");
        // Try-with-resources closes only the statement and result set; the connection taken from
        // st stays open for the caller.
        try (PreparedStatement ps = st.getConnection().prepareStatement(query.toString())) {
            ps.setString(1, filCodigo);
            ps.setString(2, exaCodigo);
            ps.setString(3, mcoCodigo);
            try (ResultSet rs = ps.executeQuery()) {
                return rs != null && rs.next() ? rs.getString("mco_abreviatura") : null;
            }
        }
    }
    
    /**
     * Builds the description from the response's Descricao, keeping the "Desm. <code> - " prefix
     * for desm exams. Error code 7 replaces the text with a fixed message but keeps the prefix.
     */
    private void trataDescricaoErro(ParseErroRetornoWebServiceDB parse, String erro) {
        String desm = StringUtil.isEmpty(parse.getExame()) ? "" : "Desm. " + parse.getExame() + " - ";
        parse.setDescricao(desm + StringUtil.getValor(erro, DBCamposRetorno.TAG_ERRO_INTEGRACAO_DESCRICAO.getTag()));
        if (parse.getCodigoErro() == 7)
            parse.setDescricao(desm + "Não foi possível enviar lote para o Apoio. Entre em contato com o Laboratório Diagnóstico Brasil (Administrativo).");
    }
    
    /**
     * Each tag is tested as a plain substring anywhere in the response, not inside any particular
     * block.
     */
    private boolean loteParcialmenteAceito(String retorno) {
        return existeTag(retorno, DBCamposRetorno.TAG_PEDIDOS) &&
                existeTag(retorno, DBCamposRetorno.TAG_ERRO_STATUS_PEDIDO_V2) &&
                existeTag(retorno, DBCamposRetorno.TAG_ERROS_PROCEDIMENTOS) &&
                existeTag(retorno, DBCamposRetorno.TAG_ERRO_CT_CONFIRMACAO_PROCEDIMENTO_V2) &&
                existeTag(retorno, DBCamposRetorno.TAG_ERRO_INTEGRACAO) &&
                existeTag(retorno, DBCamposRetorno.TAG_ERRO_CT_ERRO_INTEGRACAO_V2);
    }
    
    /**
     * indexOf returns -1 only when the tag text is absent, so any occurrence, even inside other
     * text, counts.
     */
    public static boolean existeTag(String retornoDB, DBCamposRetorno tag) {
        return (retornoDB.indexOf(tag.getTag()) > -1);
    }
    
    public String getFilial() {
        return filial;
    }
    public void setFilial(String filial) {
        this.filial = filial;
    }
    public String getRequisicao() {
        return requisicao;
    }
    public void setRequisicao(String requisicao) {
        this.requisicao = requisicao;
    }
    public String getNumeroPedidoDB() {
        return numeroPedidoDB;
    }
    public void setNumeroPedidoDB(String numeroPedidoDB) {
        this.numeroPedidoDB = numeroPedidoDB;
    }
    public String getExame() {
        return exame;
    }
    public void setExame(String exame) {
        this.exame = exame;
    }
    public String getExameDB() {
        return exameDB;
    }
    public void setExameDB(String exameDB) {
        this.exameDB = exameDB;
    }
    public String getMaterial() {
        return material;
    }
    public void setMaterial(String material) {
        this.material = material;
    }
    public int getCodigoErro() {
        return codigoErro;
    }
    public void setCodigoErro(int codigoErro) {
        this.codigoErro = codigoErro;
    }
    public String getDescricao() {
        return descricao;
    }
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
    
    public Registro getRegistroEstornado() {
        return registroEstornado;
    }
    
    public List<ParseErroRetornoWebServiceDB> getListaErroRetornoDB() {
        return listaErroRetornoDB;
    }
    
    public boolean isExamesDesmRejeitado() {
        return examesDesmRejeitado;
    }
    
    public String getCodigoMaterial() {
        return codigoMaterial;
    }
    
    public void setCodigoMaterial(String codigoMaterial) {
        this.codigoMaterial = codigoMaterial;
    }
    
    public String getExamePai() {
        return examePai;
    }
    
    public void setExamePai(String examePai) {
        this.examePai = examePai;
    }
    
    public void setMaterialPai(String materialPai) {
        this.materialPai = materialPai;
    }
    
    public String getMaterialPai() {
        return this.materialPai;
    }
    
    public String getCodigoMaterialPai() {
        return codigoMaterialPai;
    }
    
    public void setCodigoMaterialPai(String codigoMaterialPai) {
        this.codigoMaterialPai = codigoMaterialPai;
    }
    
}
