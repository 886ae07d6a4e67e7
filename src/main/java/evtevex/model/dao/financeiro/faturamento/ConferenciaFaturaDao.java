/*
 * Reads and writes the database rows used when conferring invoices for lab requisitions. It loads
 * an invoice and the price-table entries used to value exams: the table, the per-exam detail, the
 * per-methodology detail and the porte. It updates requisition, exam and grouped-guide rows with
 * guide data, billing dates, users and computed values, and deletes invoice link rows. Every
 * statement is built by string concatenation and run through Conexao. Write methods without a
 * Statement parameter open, run, archive and close their own Statement through executarSQL;
 * overloads that take a Statement run on the caller's one and leave its lifetime to the caller.
 */
package evtevex.model.dao.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.financeiro.faturamento.ValorExamePai;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.model.bean.cadastro.convenio.DetalheTabelaPrecoBean;
import evtevex.model.bean.cadastro.convenio.DetalheTabelaPrecoMetodologiaBean;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoExameBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.TabelaPrecoPorteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no fields, so each call depends only on its arguments, the database and the static
 * Variaveis.login and Variaveis.filialPadrao values. Rows in faturaexamerequisicao and
 * faturarequisicao are matched with fil_codigo set to Variaveis.filialPadrao and fil_kodigo set to
 * the requisition's filial. Requisition-side tables use the requisition's filial as fil_codigo.
 */
public class ConferenciaFaturaDao {

    /**
     * Returns a FaturaBean filled from the matching fatura row, or an empty new FaturaBean when no
     * row matches, so callers get an object rather than null. codFatura is appended without
     * quotes, so it must be a numeric literal.
     */
    public FaturaBean pesquisarFaturaPorCodigo(String codFatura, Integer codFilial) throws SQLException {
        StringBuilder sql = new StringBuilder(" select * from fatura ");
        sql.append(" where fat_codigo = ").append(codFatura);
        sql.append(" and fil_codigo = ").append(codFilial);

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());

        FaturaBean fatura = new FaturaBean();
        // Only the first row is read; the code and filial pair is expected to pick at most one
        // invoice.
        if (rs.next()) {
            fatura = converterResultSetParaFaturabean(rs);
        }
        Conexao.fecharStatement(st);
        rs.close();
        return fatura;
    }

    /**
     * Atualiza se a requisição deve gerar GUIA ou não.
     *
     * @param codigoFilial
     * @param codigoRequisicao
     * @param deveGuia
     * @throws SQLException
     */
    public void atualizarDeveGuiaNaRequisicao(int codigoFilial, int codigoRequisicao, boolean deveGuia) throws SQLException {
        Conexao.getStatement();
        StringBuilder sql = new StringBuilder("update requisicao set req_deveguia = ");
        // Writes the SQL boolean literal TRUE or FALSE directly rather than a quoted string.
        sql.append(deveGuia == true ? "TRUE" : "FALSE");
        sql.append(" where fil_codigo = ");
        sql.append(codigoFilial);
        sql.append(" and req_codigo = ");
        sql.append(codigoRequisicao);
        // The update is sent under the requisition's own filial code, the same one used in the
        // where clause.
        executarSQL(String.valueOf(codigoFilial), sql.toString());
    }

    /**
     * Atualiza a marcação de não faturar do exame na requisição.
     *
     * @param codFilial
     * @param codRequisicao
     * @param exame
     * @throws SQLException
     */
    public void atualizarExameRequisicao(int codFilial, int codRequisicao, DadosExameFaturamento exame) throws SQLException {
        // When the exam belongs to a group, the row for the parent exam and its material is the
        // one updated, not the child's own row.
        String codExame = StringUtil.textoDB(exame.getExamePai() != null ? exame.getExamePai().getCodigo() : exame.getCodigoExame());
        int codMaterial = (exame.getExamePai() != null ? exame.getExamePai().getMaterial() : exame.getCodigoMaterial());
        // The flag written is the inverse of the exam's current isMarcadoNaoFaturar value. If the
        // exam reports true, exr_naofaturar becomes false and the user column is cleared. If it
        // reports false, the column becomes true and the current login is recorded.
        boolean marcadoNaoFaturar = !exame.isMarcadoNaoFaturar();
        StringBuilder sql = new StringBuilder(" update examerequisicao set ");
        sql.append(" exr_naofaturar = ").append(marcadoNaoFaturar);
        // The login is wrapped in single quotes, while the unquoted word null makes the column SQL
        // NULL.
        String codUsuario = (marcadoNaoFaturar == true ? "'".concat(Variaveis.login).concat("'") : "null");
        sql.append(" , usr_codnaofaturar = ").append(codUsuario);
        sql.append(" , exr_deveguia = ").append(exame.getDeveGuia());
        sql.append(" where fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        sql.append(" and exa_codigo = '").append(codExame).append("'");
        sql.append(" and mco_codigo = ").append(codMaterial);
        executarSQL(String.valueOf(codFilial), sql.toString());
    }
    
    /**
     * Atualiza os dados da GUIA de uma requisição.
     *
     * @param dados
     * @throws SQLException
     */
    public void atualizarDadosGuiaRequisicao(DadosFaturamento dados) throws SQLException {
        String guiaPrincipal = dados.getGuiaPrincipal() == null
                ? null
                : StringUtil.textoDB(dados.getGuiaPrincipal()).trim();
        String guia = dados.getGuia() == null
                ? null
                : StringUtil.textoDB(dados.getGuia()).trim();

        StringBuilder sql = new StringBuilder(" update requisicao set ");
        sql.append(" req_guiaprincipal = '").append(guiaPrincipal).append("'");
        sql.append(" , req_guia = '").append(guia).append("'");
        // COALESCE keeps the first conferral date and user once set, so a later conferral does not
        // overwrite them. When the guide is not marked as conferred, both columns are left
        // untouched rather than cleared.
        sql.append(dados.isGuiaConferida()
                ? " ,req_dataguiaconferida = COALESCE(req_dataguiaconferida, localtimestamp) "
                : "");
        sql.append(dados.isGuiaConferida()
                ? " ,usr_codguiaconferida = COALESCE(usr_codguiaconferida,'".concat(Variaveis.login).concat("') ")
                : "");
        sql.append(" where fil_codigo = ").append(dados.getCodigoFilial());
        sql.append(" and req_codigo = ").append(dados.getRequisicao());
        executarSQL(String.valueOf(dados.getCodigoFilial()), sql.toString());
    }
    
    /**
     * Salva dados da GUIA no exame da requisicao.
     *
     * @param codFilial
     * @param codRequisicao
     * @param exame
     * @throws SQLException
     */
    public void atualizarDadosGuiaExameRequisicao(int codFilial, int codRequisicao, DadosExameFaturamento exame) throws SQLException {
        // getDataPadraoSql yields a quoted yyyy-MM-dd literal, while a missing date becomes the
        // unquoted SQL null.
        String dataValidadeGuia = (exame.getValidadeGuia() != null) ? this.getDataPadraoSql(exame.getValidadeGuia()) : "null";
        String dataGuia = (exame.getDataGuia() != null) ? this.getDataPadraoSql(exame.getDataGuia()) : "null";

        StringBuilder sql = new StringBuilder(" update examerequisicao set ");
        sql.append(" exr_deveguia = ").append(exame.getDeveGuia());
        // trim is called on the guide code, so this method requires a non-null codigoGuia.
        sql.append(" ,exr_guia = '").append(StringUtil.textoDB(exame.getCodigoGuia().trim())).append("'");
        sql.append(" ,exr_validadeguia = ").append(dataValidadeGuia);
        sql.append(" ,exr_dataguia = ").append(dataGuia);
        sql.append(" where fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("'");
        sql.append(" and mco_codigo = ").append(exame.getCodigoMaterial());
        executarSQL(String.valueOf(codFilial), sql.toString());
    }

    /**
     *
     * Salva os dados da guia do exame agrupado/filhos da requisição.
     *
     * @param codFilial
     * @param codRequisicao
     * @param exame
     * @throws SQLException
     */
    public void atualizarDadosGuiaExameRequisicaoGuiaAgrupada(int codFilial, int codRequisicao, DadosExameFaturamento exame) throws SQLException {
        String dataValidadeGuia = (exame.getValidadeGuia() != null) ? this.getDataPadraoSql(exame.getValidadeGuia()) : "null";
        String dataGuia = (exame.getDataGuia() != null) ? this.getDataPadraoSql(exame.getDataGuia()) : "null";

        // Targets the grouped-guide row of one child exam inside its parent group. Both
        // exame.getExamePai() and exame.getCodigoGuia() must be non-null here, because both are
        // dereferenced.
        StringBuilder sql = new StringBuilder(" update examerequisicaoguiaagrupada set ");
        sql.append(" exg_guia = '").append(StringUtil.textoDB(exame.getCodigoGuia().trim())).append("'");
        sql.append(" ,exg_validadeguia = ").append(dataValidadeGuia);
        sql.append(" ,exg_deveguia = ").append(exame.getDeveGuia());
        sql.append(" ,exg_dataguia = ").append(dataGuia);
        sql.append(" where fil_codigo = ").append(codFilial);
        // The row key combines the parent's exam and material codes with the child's own codes,
        // through the exa_codfilho and mco_codfilho pair.
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exame.getExamePai().getCodigo())).append("'");
        sql.append(" and exa_codfilho = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("'");
        sql.append(" and mco_codigo = ").append(exame.getExamePai().getMaterial());
        sql.append(" and mco_codfilho = ").append(exame.getCodigoMaterial());
        sql.append(" and req_codigo = ").append(codRequisicao);
        executarSQL(String.valueOf(codFilial), sql.toString());

    }

    /**
     * Marcar a requisicao como faturada.
     *
     * @param dados
     * @throws SQLException
     */
    public void atualizarDataFaturaRequisicao(DadosFaturamento dados) throws SQLException {
        StringBuilder sql = new StringBuilder(" update requisicao set req_dtfatura = '");
        // The billing date is written in month-first MM/dd/yyyy text, unlike the yyyy-MM-dd form
        // from getDataPadraoSql. The database must read this literal as month, day and year.
        sql.append(Funcoes.formataData("MM/dd/yyyy", dados.getDataFaturaRequisicao()));
        // usr_codigo on the requisition is replaced by the current login each time the billing
        // date is written.
        sql.append("', usr_codigo = '").append(Variaveis.login);
        sql.append("' where fil_codigo = ").append(dados.getCodigoFilial());
        sql.append(" and req_codigo = ").append(dados.getRequisicao());
        executarSQL(String.valueOf(dados.getCodigoFilial()), sql.toString());
    }

    /**
     * Adds one requisicaousuario row linking the requisition to the current login. The timestamp
     * comes from the application clock, not the database clock, and is formatted down to
     * milliseconds.
     */
    public void inserirRegistroRequisicaoUsuario(DadosFaturamento dados) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("insert into requisicaousuario (fil_codigo, req_codigo, usr_codigo, reu_data) values (");
        sql.append(dados.getCodigoFilial());
        sql.append(", ");
        sql.append(dados.getRequisicao());
        sql.append(", '");
        sql.append(Variaveis.login);
        sql.append("', '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date())).append("')");
        this.executarSQL(String.valueOf(dados.getCodigoFilial()), sql.toString());
    }

    /**
     * Desfaz a marcacao COMO FATURADO da requisicao (exame).
     *
     * @param dados
     * @throws SQLException
     */
    public void atualizarDatafaturaExameRequisicao(DadosFaturamento dados, DadosExameFaturamento exame) throws SQLException {
        StringBuilder sql = new StringBuilder(" update examerequisicao set ");
        // The result of FuncoesGerais.convenioRepasseFaturado decides which pair of date and user
        // columns is cleared. When it is true, the repasse pair is cleared and the regular billing
        // pair is kept. When it is false, the regular pair is cleared and the repasse pair is
        // kept.
        if (FuncoesGerais.convenioRepasseFaturado(Conexao.getStatement(), dados)) {
            sql.append("exr_datafaturarepasse = null, ");
            sql.append("usr_codfaturarepasse = null ");
        } else {
            sql.append("exr_datafatura = null, ");
            sql.append("usr_codfatura = null ");
        }

        sql.append("where fil_codigo = ").append(dados.getCodigoFilial());
        sql.append(" and req_codigo = ").append(dados.getRequisicao());
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exame.getCodigoExame()));
        sql.append("' and mco_codigo = ").append(exame.getCodigoMaterial());
        executarSQL(String.valueOf(dados.getCodigoFilial()), sql.toString());
    }

    /**
     * Exclui o registro de faturar exames da requisicao.
     *
     * @param dados
     * @param exame
     * @throws SQLException
     */
    public void excluirRegistroFaturaExameRequisicao(DadosFaturamento dados, DadosExameFaturamento exame, String codigoFatura) throws SQLException {
        StringBuilder sql = new StringBuilder(" delete from faturaexamerequisicao ");
        // fil_codigo takes the default filial from Variaveis.filialPadrao, while fil_kodigo
        // carries the requisition's filial.
        sql.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append("	and fil_kodigo = ").append(dados.getCodigoFilial());
        sql.append("	and fat_codigo = ").append(codigoFatura);
        sql.append("	and req_codigo = ").append(dados.getRequisicao());
        // For a standalone exam, both the parent pair and the child pair hold the exam's own
        // codes. For example, exam code E with material 3 gives exa_codigo 'E', mco_codigo 3,
        // exa_codfilho 'E' and mco_codfilho 3. For a grouped child, the parent pair holds the
        // group's codes.
        if (exame.getExamePai() == null) {
            sql.append("	and exa_codigo = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
            sql.append("	and mco_codigo = ").append(exame.getCodigoMaterial());
        } else {
            sql.append("	and exa_codigo = '").append(StringUtil.textoDB(exame.getExamePai().getCodigo())).append("' ");
            sql.append("	and mco_codigo = ").append(exame.getExamePai().getMaterial());
        }
        sql.append("	and exa_codfilho = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
        sql.append("	and mco_codfilho = ").append(exame.getCodigoMaterial());

        // The delete is sent under the default filial, matching the fil_codigo used in its where
        // clause.
        executarSQL(Variaveis.filialPadrao, sql.toString());
    }

    /**
     * Exclui o registro de fatura da requisicao.
     *
     * @param dados
     * @param codigoFatura
     * @throws SQLException
     */
    public void excluirRegistroFaturaRequisicao(DadosFaturamento dados, String codigoFatura) throws SQLException {
        // Removes the invoice link for the whole requisition under the given convenio. The
        // per-exam rows in faturaexamerequisicao are handled by separate methods.
        StringBuilder sql = new StringBuilder(" delete from faturarequisicao ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append("	and fil_kodigo = ").append(dados.getCodigoFilial());
        sql.append("	and fat_codigo = ").append(codigoFatura);
        sql.append("	and con_codigo = ").append(dados.getCodigoConvenio());
        sql.append("	and req_codigo = ").append(dados.getRequisicao());
        executarSQL(Variaveis.filialPadrao, sql.toString());
    }

    /**
     * Valores dos totais de ch's faturados.
     *
     * @param dados
     * @param exame
     * @param codigoFatura
     * @throws SQLException
     */
    public void atualizarTotaisFaturaExameRequisicao(DadosFaturamento dados, DadosExamePaiAgrupamento examePai, DadosExameFaturamento exame, String codigoFatura) throws SQLException {
        // Writes the computed totals of one exam into its invoice line and runs on a Statement of
        // its own. Unlike atualizarFaturaExameRequisicao, the parent comes in as an argument, the
        // order comes from the exam itself, and no CBHPM columns are written.
        StringBuilder sql = new StringBuilder(" update faturaexamerequisicao set ");
        // Each numeric value is turned into text with String.valueOf and then passed through
        // Funcoes.limpaDecimal before being appended as an unquoted SQL number.
        sql.append("  fer_total =  ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorExame())));
        sql.append(" ,fer_totalch =  ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame())));
        sql.append(" ,fer_totalmateriais = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorMaterial())));
        sql.append(" ,fer_valorch = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH())));
        sql.append(" ,fer_vlrbalcaoconvenio = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorBalcao())));
        sql.append(" ,fer_ordem = ").append(exame.getOrdemExame());
        // A missing IPERGS note is written as SQL null instead of the text returned for a present
        // value.
        sql.append(" ,fer_notaipergs = ").append(exame.getNotaIPERGS() != null ? exame.getNotaIPERGS() : "null");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" 	and fil_kodigo = ").append(String.valueOf(dados.getCodigoFilial()));
        sql.append(" 	and fat_codigo = ").append(codigoFatura);
        sql.append(" 	and req_codigo = ").append(dados.getRequisicao());
        sql.append(" 	and exa_codfilho = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
        sql.append(" 	and mco_codfilho = ").append(exame.getCodigoMaterial());

        // A non-null examePai argument makes this line belong to that group. Otherwise the exam's
        // own codes fill both the parent and the child columns, as in the invoice-line deletes.
        if (examePai != null) {
            sql.append(" and exa_codigo = '").append(StringUtil.textoDB(examePai.getCodigo())).append("' ");
            sql.append(" and mco_codigo = ").append(String.valueOf(examePai.getMaterial()));
        } else {
            sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
            sql.append(" and mco_codigo = ").append(String.valueOf(exame.getCodigoMaterial()));
        }

        executarSQL(Variaveis.filialPadrao, sql.toString());
    }
    
    
    /**
     * Marks the exam row as billed using the database's current_timestamp and the current login.
     * When FuncoesGerais.convenioRepasseFaturado is true, only the repasse date and user are set.
     * Otherwise the regular date and user are set, together with the guide flag, the guide code
     * and the guide validity.
     */
    public void atualizarExamesExameRequisicao(DadosFaturamento dados, DadosExameFaturamento exame, DadosExamePaiAgrupamento examePai) throws SQLException {
        StringBuilder sql = new StringBuilder(" update examerequisicao set ");
        if (FuncoesGerais.convenioRepasseFaturado(Conexao.getStatement(), dados)) {
            sql.append("  exr_datafaturarepasse = current_timestamp ");
            sql.append(" ,usr_codfaturarepasse = '").append(Variaveis.login).append("' ");
        } else {
            sql.append("  exr_datafatura = current_timestamp ");
            sql.append(" ,usr_codfatura = '").append(Variaveis.login).append("' ");
            sql.append(" ,exr_deveguia = ").append(exame.getDeveGuia());
            // A null guide code is appended by StringBuilder as the bare word null, which becomes
            // SQL NULL. A present code is trimmed and wrapped in quotes.
            sql.append(" ,exr_guia = ").append(exame.getCodigoGuia() == null ? null : "'" + StringUtil.textoDB(exame.getCodigoGuia().trim()) + "'");
            String validadeGuia = exame.getValidadeGuia() != null
                    ? getDataPadraoSql(exame.getValidadeGuia()) : "null";
            sql.append(" ,exr_validadeguia = ").append(validadeGuia);
        }
        sql.append(" where fil_codigo = ").append(dados.getCodigoFilial());
        sql.append(" and req_codigo = ").append(dados.getRequisicao());
        // A given examePai redirects the update to the parent exam's row, so every child of the
        // group stamps the same examerequisicao row.
        String codExame = StringUtil.textoDB(examePai != null ? examePai.getCodigo() : exame.getCodigoExame());
        int codMaterial = (examePai != null ? examePai.getMaterial() : exame.getCodigoMaterial());
        sql.append(" and exa_codigo = '").append(codExame).append("'");
        sql.append(" and mco_codigo = ").append(codMaterial);
        executarSQL(String.valueOf(dados.getCodigoFilial()), sql.toString());
    }

    /**
     * Copies an exam's guide data onto its grouped-guide child row through executarSQL. Because
     * examePai is dereferenced, it must be non-null.
     */
    public void atualizarGuiaExameRequisicaoGuiaAgrupada(DadosFaturamento dados, DadosExameFaturamento exame, DadosExamePaiAgrupamento examePai) throws SQLException {
        StringBuilder sql = new StringBuilder(" update examerequisicaoguiaagrupada ");
        // Each null field is appended as the bare word null, which gives SQL NULL. Present values
        // are wrapped in single quotes.
        sql.append(" set exg_guia = ").append((exame.getCodigoGuia() == null ? null : "'" + StringUtil.textoDB(exame.getCodigoGuia()) + "' "));
        sql.append(" ,exg_validadeguia = ").append((exame.getValidadeGuia() == null ? null : "'" + exame.getValidadeGuia() + "' "));
        sql.append(" ,exg_dataguia = ").append((exame.getDataGuia() == null ? null : "'" + exame.getDataGuia() + "' "));
        sql.append(" ,exg_deveguia = ").append(exame.getDeveGuia());

        sql.append(" where fil_codigo = ").append(dados.getCodigoFilial());
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(examePai.getCodigo())).append("' ");
        sql.append(" and mco_codigo = ").append(examePai.getMaterial());
        sql.append(" and exa_codfilho = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
        sql.append(" and mco_codfilho = ").append(exame.getCodigoMaterial());
        sql.append(" and req_codigo = ").append(dados.getRequisicao());

        executarSQL(String.valueOf(dados.getCodigoFilial()), sql.toString());
    }

    /**
     * This is the single write path for the methods that manage their own Statement. It takes a
     * fresh Statement, runs the update under the given filial code, calls Conexao.arquivaSQL and
     * then closes the Statement. If executeUpdate throws, the later steps are skipped.
     */
    private void executarSQL(String codFilial, String sql) throws SQLException {
        Statement st = Conexao.getStatement();
        Conexao.executeUpdate(codFilial, st, sql);
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st);
    }

    /**
     * Wraps the date in single quotes after formatting it as yyyy-MM-dd, ready to be placed
     * straight into the SQL text.
     */
    private String getDataPadraoSql(Date data) {
        return "'".concat(Funcoes.formataData("yyyy-MM-dd", data))
                .concat("'");
    }

    /**
     * Maps the current row of a fatura result set without moving the cursor. Related convenio,
     * filial and user objects carry only their codes. Under JDBC, SQL NULL reads back as 0 for
     * getInt, 0.0 for getDouble and null for getTimestamp and getString.
     */
    private FaturaBean converterResultSetParaFaturabean(ResultSet rs) throws SQLException {
        FaturaBean fatura = new FaturaBean();
        fatura.setCodigo(rs.getInt("fat_codigo"));

        ConvenioVO convenio = new ConvenioVO();
        convenio.setCodigo(rs.getInt("con_codigo"));
        fatura.setConvenio(convenio);

        fatura.setDataArquivo(rs.getTimestamp("fat_dataarquivo"));
        fatura.setDataCancelamento(rs.getTimestamp("fat_datacancelamento"));
        fatura.setDataComissao(rs.getTimestamp("fat_datacomissao"));
        fatura.setDataConferencia(rs.getTimestamp("fat_dtconferencia"));
        fatura.setDataEmissao(rs.getTimestamp("fat_dtemis"));
        fatura.setDataFim(rs.getTimestamp("fat_dtfim"));
        fatura.setDataHora(rs.getTimestamp("fat_datahora"));
        fatura.setDataInicio(rs.getTimestamp("fat_dtinicio"));

        FilialVO filial = new FilialVO();
        filial.setCodigo(rs.getInt("fil_codigo"));
        fatura.setFilial(filial);

        fatura.setMensagem(rs.getString("fat_mensagem"));
        fatura.setNota(rs.getInt("fat_nota"));
        fatura.setPercentualAcrescimo(rs.getDouble("fat_percacrescimo"));
        fatura.setPercentualDesconto(rs.getDouble("fat_percdesconto"));
        fatura.setQuantidadeExames(rs.getInt("fat_qtdeexames"));
        fatura.setQuantidadeRequisicoes(rs.getInt("fat_qtderequisicao"));

        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo(rs.getString("usr_codigo"));
        fatura.setUsuario(usuario);

        UsuarioVO usuarioCancelamento = new UsuarioVO();
        usuarioCancelamento.setCodigo(rs.getString("usr_codcancelamento"));
        fatura.setUsuarioCancelamento(usuarioCancelamento);

        UsuarioVO usuarioConferencia = new UsuarioVO();
        usuarioConferencia.setCodigo(rs.getString("usr_codconferencia"));
        fatura.setUsuarioConferencia(usuarioConferencia);

        fatura.setValorAdicional(rs.getDouble("fat_adicional"));
        fatura.setValorDespCobranca(rs.getDouble("fat_despcobranca"));
        fatura.setValorTotalExames(rs.getDouble("fat_totalexames"));
        fatura.setValorTotalExamesCH(rs.getDouble("fat_totalexamesch"));
        fatura.setValorTotalMateriais(rs.getDouble("fat_totalmateriais"));
        fatura.setVencimento(rs.getTimestamp("fat_dtvenc"));

        return fatura;
    }

    /**
     * Apaga o exame da fatura.
     *
     * @param st
     * @param dados
     * @param exame
     * @param codigoFatura
     * @throws SQLException
     */
    public void apagarExameDafatura(Statement st, DadosFaturamento dados, DadosExameFaturamento exame, String codigoFatura) throws SQLException {
        // Builds the same delete as excluirRegistroFaturaExameRequisicao but runs it on the
        // caller's Statement. It neither archives nor closes that Statement, so the caller can
        // batch this delete with other statements on it.
        StringBuilder buf = new StringBuilder();
        buf.append(" delete from faturaexamerequisicao where fil_codigo = ")
                .append(Variaveis.filialPadrao);
        buf.append("	and fil_kodigo = ").append(dados.getCodigoFilial());
        buf.append("	and fat_codigo = ")
                .append(codigoFatura);
        buf.append("	and req_codigo = ").append(dados.getRequisicao());
        if (exame.getExamePai() == null) {
            buf.append("	and exa_codigo = '")
                    .append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
            buf.append("	and mco_codigo = ").append(exame.getCodigoMaterial());
        } else {
            buf.append("	and exa_codigo = '").append(StringUtil.textoDB(exame.getExamePai().getCodigo())).append("' ");
            buf.append("	and mco_codigo = ").append(exame.getExamePai().getMaterial());
        }
        buf.append("	and exa_codfilho = '")
                .append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
        buf.append("	and mco_codfilho = ").append(exame.getCodigoMaterial());

        Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
    }

    /**
     * Atualiza os valores do exame na fatura.
     *
     * @param ordem
     * @param st
     * @param exame
     * @param dados
     * @param codigoFatura
     * @throws SQLException
     */
    public void atualizarFaturaExameRequisicao(int ordem, Statement st, DadosExameFaturamento exame, DadosFaturamento dados, String codigoFatura) throws SQLException {
        // The parent group is read from the exam itself, so grouped children match their parent's
        // exa_codigo and mco_codigo. Standalone exams repeat their own codes in both pairs.
        DadosExamePaiAgrupamento examePai = exame.getExamePai();
        StringBuilder buf = new StringBuilder();
        buf.append("update faturaexamerequisicao set ");
        buf.append("  fer_total =  ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorExame())));
        buf.append(" ,fer_totalch =  ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame())));
        buf.append(" ,fer_totalmateriais = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorMaterial())));
        buf.append(" ,fer_valorch = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH())));
        buf.append(" ,fer_vlrbalcaoconvenio = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorBalcao())));
        // The order is taken from the ordem argument, not from exame.getOrdemExame(), so the
        // caller decides the line's position on the invoice.
        buf.append(" ,fer_ordem = ").append(ordem);
        // The four CBHPM columns are written only when the price table is of CBHPM type. For any
        // other table they keep whatever values they already had.
        if (dados.isTabelaTipoCBHPM()) {
            buf.append(" ,fer_custocbhpm = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getCustoCBHPM())));
            buf.append(" ,fer_ucocbhpm = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getUcoCBHPM())));
            buf.append(" ,fer_portecbhpm = '").append(StringUtil.textoDB(exame.getPorteCBHPM())).append("'");
            buf.append(" ,fer_valorportecbhpm = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorPorteCBHPM())));
        }
        buf.append(" ,fer_notaipergs = ").append(exame.getNotaIPERGS() != null ? exame.getNotaIPERGS() : "null");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" 	and fil_kodigo = ").append(String.valueOf(dados.getCodigoFilial()));
        buf.append(" 	and fat_codigo = ").append(codigoFatura);
        buf.append(" 	and req_codigo = ").append(dados.getRequisicao());
        buf.append(" 	and exa_codfilho = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
        buf.append(" 	and mco_codfilho = ").append(exame.getCodigoMaterial());
        if (examePai != null) {
            buf.append(" and exa_codigo = '").append(StringUtil.textoDB(examePai.getCodigo())).append("' ");
            buf.append(" and mco_codigo = ").append(String.valueOf(examePai.getMaterial()));
        } else {
            buf.append(" and exa_codigo = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
            buf.append(" and mco_codigo = ").append(String.valueOf(exame.getCodigoMaterial()));
        }
        Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());

    }

    /**
     * Marca o exame da requisição como faturado e grava seus valores.
     *
     * @param st
     * @param dados
     * @param exame
     * @throws SQLException
     */
    public void atualizarExameRequisicao(Statement st, DadosFaturamento dados, DadosExameFaturamento exame) throws SQLException {
        DadosExamePaiAgrupamento examePai = exame.getExamePai();
        StringBuilder buf = new StringBuilder();
            buf.append("update examerequisicao set ");
        // The repasse test runs on the caller's Statement. When it is true, only the repasse date
        // and user are written and the value, guide and CBHPM columns stay as they were.
        if (FuncoesGerais.convenioRepasseFaturado(st, dados)) {
            buf.append("  exr_datafaturarepasse = current_timestamp ");
            buf.append(" ,usr_codfaturarepasse = '").append(Variaveis.login).append("' ");
        } else {
            buf.append(" exr_datafatura = current_timestamp ");
            // Stores the ch value and the exam ch value in examerequisicao, alongside the totals
            // kept on the invoice line.
            buf.append(" ,exr_vlrch = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH())));
            buf.append(" ,exr_vlrchexame = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame())));
            buf.append(" ,usr_codfatura = '").append(Variaveis.login).append("' ");
            buf.append(" ,exr_deveguia = ").append(exame.getDeveGuia());
            buf.append(" ,exr_guia = ").append(exame.getCodigoGuia() == null ? null : "'" + StringUtil.textoDB(exame.getCodigoGuia().trim()) + "'");
            // A missing validity date writes SQL null. A present one is wrapped in quotes as it
            // is.
            if (exame.getValidadeGuia() != null) {
                buf.append(" ,exr_validadeguia = '").append(exame.getValidadeGuia()).append("' ");
            } else {
                buf.append(" ,exr_validadeguia = null ");
            }
            // As on the invoice line, the CBHPM cost, uco, porte value and porte code are copied
            // only for CBHPM-type tables.
            if (dados.isTabelaTipoCBHPM()) {
                buf.append("   ,exr_valorcusto = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getCustoCBHPM())));
                buf.append("   ,exr_valoruco = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getUcoCBHPM())));
                buf.append("   ,exr_valorporte = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorPorteCBHPM())));
                buf.append("   ,exr_porte = '").append(StringUtil.textoDB(exame.getPorteCBHPM())).append("' ");
            }
        }
        buf.append(" where fil_codigo = ");
        buf.append(dados.getCodigoFilial());
        buf.append(" and req_codigo = ");
        buf.append(dados.getRequisicao());
        // Grouped exams update the parent's examerequisicao row, so the values written here land
        // on the parent row.
        if (examePai != null) {
            buf.append(" and exa_codigo = '");
            buf.append(StringUtil.textoDB(examePai.getCodigo()));
            buf.append("' and mco_codigo = ");
            buf.append(String.valueOf(examePai.getMaterial()));
        } else {
            buf.append(" and exa_codigo = '");
            buf.append(StringUtil.textoDB(exame.getCodigoExame()));
            buf.append("' and mco_codigo = ");
            buf.append(String.valueOf(exame.getCodigoMaterial()));
        }
        Conexao.executeUpdate(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
    }

    /**
     * Writes the same guide fields as atualizarGuiaExameRequisicaoGuiaAgrupada on the caller's
     * Statement, without archiving or closing it. exame.getExamePai() must be non-null.
     */
    public void atualizarExameRequisicaoGuiaAgrupada(DadosExameFaturamento exame, DadosFaturamento dados, Statement st) throws SQLException {
        DadosExamePaiAgrupamento examePai = exame.getExamePai();
        StringBuilder buf = new StringBuilder();
        buf.append(" update examerequisicaoguiaagrupada ");
        buf.append("    set exg_guia = ").append((exame.getCodigoGuia() == null ? null : "'" + StringUtil.textoDB(exame.getCodigoGuia()) + "' "));
        buf.append("       ,exg_validadeguia = ").append((exame.getValidadeGuia() == null ? null : "'" + exame.getValidadeGuia() + "' "));
        buf.append("       ,exg_dataguia = ").append((exame.getDataGuia() == null ? null : "'" + exame.getDataGuia() + "' "));
        buf.append("       ,exg_deveguia = ").append(exame.getDeveGuia());
        buf.append("  where fil_codigo = ").append(dados.getCodigoFilial());
        buf.append("    and exa_codigo = '").append(StringUtil.textoDB(examePai.getCodigo())).append("' ");
        buf.append("    and mco_codigo = ").append(examePai.getMaterial());
        buf.append("    and exa_codfilho = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
        buf.append("    and mco_codfilho = ").append(exame.getCodigoMaterial());
        buf.append("    and req_codigo = ").append(dados.getRequisicao());
        Conexao.executeUpdate(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
    }

    /**
     * Writes one examerequisicao update per ValorExamePai in the list, in list order, each run
     * with Conexao.execute on the caller's Statement. An empty list sends nothing.
     */
    public void atualizarExameRequisicaoExamePaiAgrupamento(DadosFaturamento dados, ArrayList<ValorExamePai> listaValores, Statement st) throws SQLException {
        if (!listaValores.isEmpty()) {
            for (int j = 0; j < listaValores.size(); j++) {
                ValorExamePai exame = listaValores.get(j);
                StringBuilder buf = new StringBuilder();
                buf.delete(0, buf.length());
                buf.append(" update examerequisicao ");
                buf.append("    set ");
                // The branch is chosen by comparing the requisition's convenio with its main
                // convenio. When they differ, the repasse value, date and user columns are
                // written. When they match, the regular ch columns, date and user are written
                // instead.
                if (dados.getCodigoConvenio() != dados.getCodigoConvenioPrincipal()) {
                    // Each value is rounded to two decimals with HALF_UP before conversion to
                    // double. For example, 12.345 becomes 12.35 and 12.344 becomes 12.34, and the
                    // result is then passed through Funcoes.limpaDecimal.
                    buf.append("  exr_valorchrepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH().setScale(2, RoundingMode.HALF_UP).doubleValue())));
                    buf.append(" ,exr_valorchexamerepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame().setScale(2, RoundingMode.HALF_UP).doubleValue())));
                    buf.append(" ,exr_datafaturarepasse = current_timestamp ");
                    buf.append(" ,usr_codfaturarepasse = '").append(Variaveis.login).append("' ");
                } else {
                    buf.append("  exr_vlrch = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH().setScale(2, RoundingMode.HALF_UP).doubleValue())));
                    buf.append(" ,exr_vlrchexame = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame().setScale(2, RoundingMode.HALF_UP).doubleValue())));
                    buf.append(" ,exr_datafatura = current_timestamp ");
                    buf.append(" ,usr_codfatura = '").append(Variaveis.login).append("' ");
                }
                buf.append(" where fil_codigo = ").append(dados.getCodigoFilial());
                buf.append("   and req_codigo = ").append(dados.getRequisicao());
                // Each entry carries its own exam and material codes, which are used as they are,
                // with no parent and child distinction.
                buf.append("   and exa_codigo = '").append(StringUtil.textoDB(exame.getCodigoExame())).append("' ");
                buf.append("   and mco_codigo = ").append(exame.getCodigoMaterial());
                Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
            }
        }
    }

    /**
     * Returns the price table header for the filial and table code. When no row matches, it
     * returns an empty bean whose fields keep their defaults, never null.
     */
    public TabelaPrecoExameBean pesquisarTabelaPrecoExame(int codFilial, int codTabelaPreco) throws SQLException {
        StringBuilder sql = new StringBuilder(" select * from tabelaprecoexames ");
        sql.append(" where fil_codigo = ").append(codFilial);
        sql.append(" and tpe_codigo = ").append(codTabelaPreco);
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        TabelaPrecoExameBean tabelaPreco = new TabelaPrecoExameBean();
        if (rs.next()) {
            tabelaPreco.setCodigo(rs.getInt("tpe_codigo"));
            tabelaPreco.setDescricao(rs.getString("tpe_descricao"));
            FilialVO filial = new FilialVO();
            filial.setCodigo(rs.getInt("fil_codigo"));
            tabelaPreco.setFilial(filial);
            tabelaPreco.setMoeda(rs.getString("tpe_moeda"));
            tabelaPreco.setTabelaAns(rs.getString("tpe_tabelaans"));
            tabelaPreco.setTipoCbhpm(rs.getBoolean("tpe_tipocbhpm"));
            tabelaPreco.setUco(rs.getDouble("tpe_uco"));
            tabelaPreco.setValorCh(rs.getDouble("tpe_valorch"));
        }
        rs.close();
        Conexao.fecharStatement(st);

        return tabelaPreco;
    }

    /**
     * Looks up the price of one exam and material in the given table. The filial and table codes
     * come from the tabelaPreco bean, so its filial must be set. With no matching row, an empty
     * detail bean is returned.
     */
    public DetalheTabelaPrecoBean pesquisarDetalheTabelaPreco(TabelaPrecoExameBean tabelaPreco, String codExame, int codMaterial) throws SQLException {
        StringBuilder sql = new StringBuilder(" select * from detalhetabelapreco ");
        sql.append(" where fil_codigo = ").append(tabelaPreco.getFilial().getCodigo());
        sql.append(" and tpe_codigo = ").append(tabelaPreco.getCodigo());
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(codExame)).append("'");
        sql.append(" and mco_codigo = ").append(codMaterial);

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());

        DetalheTabelaPrecoBean detalheTabelaPreco = new DetalheTabelaPrecoBean();
        if (rs.next()) {
            // One FilialVO instance is shared by the exam, the material and the detail, so
            // changing the filial through any of them changes it for all three.
            FilialVO filial = new FilialVO();
            filial.setCodigo(rs.getInt("fil_codigo"));

            ExameVO exame = new ExameVO();
            exame.setFilial(filial);
            exame.setCodigo(rs.getString("exa_codigo"));

            MaterialColetaVO materialColeta = new MaterialColetaVO();
            materialColeta.setFilial(filial);
            materialColeta.setCodigo(rs.getInt("mco_codigo"));

            detalheTabelaPreco.setCodigoAmb(rs.getString("dtp_codamb"));
            detalheTabelaPreco.setExame(exame);
            detalheTabelaPreco.setFilial(filial);
            detalheTabelaPreco.setMatColeta(materialColeta);
            detalheTabelaPreco.setPercentual(rs.getDouble("dtp_percentual"));
            TabelaPrecoPorteVO tabelaPrecoPorte = new TabelaPrecoPorteVO();
            // The porte is loaded through pesquisarTabelaPrecoPorteBean only when tpp_porte has
            // text according to Funcoes.textoVazio. This nested query opens its own Statement
            // while this result set is still open. With no porte, the detail's porte is left unset
            // and the local placeholder is discarded.
            if (!Funcoes.textoVazio(rs.getString("tpp_porte"))) {
                tabelaPrecoPorte = pesquisarTabelaPrecoPorteBean(tabelaPreco.getFilial().getCodigo(), tabelaPreco.getCodigo(), rs.getString("tpp_porte"));
                detalheTabelaPreco.setPorte(tabelaPrecoPorte);
            }
            detalheTabelaPreco.setProibido(rs.getBoolean("dtp_proibido"));
            detalheTabelaPreco.setValorCh(rs.getDouble("dtp_valor"));
        }
        rs.close();
        Conexao.fecharStatement(st);

        return detalheTabelaPreco;
    }

    /**
     * Works like pesquisarDetalheTabelaPreco but adds the methodology to the key. codMetodologia
     * is appended unquoted, so it must be numeric text, and met_codigo is read back as an int.
     */
    public DetalheTabelaPrecoMetodologiaBean pesquisarDetalheTabelaPrecoMetodologia(TabelaPrecoExameBean tabelaPreco, String codExame, Integer codMaterial, String codMetodologia) throws SQLException {
        StringBuilder sql = new StringBuilder(" select * from detalhetabelaprecometodologia ");
        sql.append(" where fil_codigo = ").append(tabelaPreco.getFilial().getCodigo());
        sql.append(" and tpe_codigo = ").append(tabelaPreco.getCodigo());
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(codExame)).append("'");
        sql.append(" and mco_codigo = ").append(codMaterial);
        sql.append(" and met_codigo = ").append(codMetodologia);

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());

        DetalheTabelaPrecoMetodologiaBean detalheTabelaPrecoMetodologia = new DetalheTabelaPrecoMetodologiaBean();
        if (rs.next()) {
            FilialVO filial = new FilialVO();
            filial.setCodigo(rs.getInt("fil_codigo"));

            ExameVO exame = new ExameVO();
            exame.setFilial(filial);
            exame.setCodigo(rs.getString("exa_codigo"));

            MaterialColetaVO materialColeta = new MaterialColetaVO();
            materialColeta.setFilial(filial);
            materialColeta.setCodigo(rs.getInt("mco_codigo"));

            MetodologiaVO metodologia = new MetodologiaVO();
            metodologia.setCodigo(rs.getInt("met_codigo"));
            metodologia.setFilial(filial);

            detalheTabelaPrecoMetodologia.setCodigoAmb(rs.getString("dtm_codamb"));
            detalheTabelaPrecoMetodologia.setExame(exame);
            detalheTabelaPrecoMetodologia.setFilial(filial);
            detalheTabelaPrecoMetodologia.setMatColeta(materialColeta);
            detalheTabelaPrecoMetodologia.setMetodologia(metodologia);
            detalheTabelaPrecoMetodologia.setPercentual(rs.getDouble("dtm_percentual"));
            TabelaPrecoPorteVO tabelaPrecoPorte = new TabelaPrecoPorteVO();
            // As in pesquisarDetalheTabelaPreco, the porte is resolved only when tpp_porte is not
            // empty. Otherwise the detail keeps no porte.
            if (!Funcoes.textoVazio(rs.getString("tpp_porte"))) {
                tabelaPrecoPorte = pesquisarTabelaPrecoPorteBean(tabelaPreco.getFilial().getCodigo(), tabelaPreco.getCodigo(), rs.getString("tpp_porte"));
                detalheTabelaPrecoMetodologia.setPorte(tabelaPrecoPorte);
            }
            detalheTabelaPrecoMetodologia.setProibido(rs.getBoolean("dtm_proibido"));
            detalheTabelaPrecoMetodologia.setValorCh(rs.getDouble("dtm_valor"));
        }
        rs.close();
        Conexao.fecharStatement(st);

        return detalheTabelaPrecoMetodologia;
    }

    /**
     * Finds one porte row by filial, table and quoted porte code. The returned value object holds
     * the porte value and a bare table reference that carries only its code and filial. With no
     * match, an empty TabelaPrecoPorteVO is returned.
     */
    public TabelaPrecoPorteVO pesquisarTabelaPrecoPorteBean(int codFilial, int codTabelaPreco, String codPorte) throws SQLException {
        StringBuilder sql = new StringBuilder(" select * from tabelaprecoexamesporte ");
        sql.append(" where fil_codigo = ").append(codFilial);
        sql.append(" and tpe_codigo = ").append(codTabelaPreco);
        sql.append(" and tpp_porte = '").append(StringUtil.textoDB(codPorte)).append("'");

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());

        TabelaPrecoPorteVO tabelaPrecoPorte = new TabelaPrecoPorteVO();
        if (rs.next()) {
            FilialVO filial = new FilialVO();
            filial.setCodigo(rs.getInt("fil_codigo"));

            TabelaPrecoExameVO tabelaPreco = new TabelaPrecoExameVO();
            tabelaPreco.setCodigo(rs.getInt("tpe_codigo"));
            tabelaPreco.setFilial(filial);

            tabelaPrecoPorte.setCodigo(rs.getString("tpp_porte"));
            tabelaPrecoPorte.setFilial(filial);
            tabelaPrecoPorte.setTabelaPreco(tabelaPreco);
            tabelaPrecoPorte.setValor(rs.getDouble("tpp_valor"));
        }
        rs.close();
        Conexao.fecharStatement(st);

        return tabelaPrecoPorte;
    }
}
