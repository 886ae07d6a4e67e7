/*
 * Reads and writes the database rows used when external-lab results are imported into
 * requisitions. It checks requisitions and batches, finds the requisition exam that a received
 * item maps to, and resolves exams split into parent and child. It also reads the lab's
 * automatic-conferral settings and the branch's e-mail and SMS flags, and stores a PDF result. The
 * methods that run SQL build it by concatenating their arguments and take a Statement from
 * Conexao, which they close in a finally block. On a caught error they call anularSQL and return a
 * fallback (false, null, an empty or partial list, or an empty Registro) instead of throwing. Some
 * lookups write the database's exam and material codes back into the RespostaShiftExame they
 * receive, so later calls see those codes.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.shift.dto.RespostaShiftExame;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.consultas.ConfiguracaoExameShiftVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoVO;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ImportacaoResultadoShiftDao {

    public static final String TAG_CAMPO = "campo";
    /**
     * Element name that wraps the support-lab exam code inside ele_xmllabexterno;
     * buscarDadosExameAssociado searches for it with a LIKE pattern and exameRelacionado extracts
     * its value.
     */
    public static final String TAG_CODIGO = "codigo";
    public static final String TAG_RESULTADO = "resultado";
    public static final String TAG_COMETARIO = "comentario";
    public static final String TAG_METODO = "metodo";
    
    private static final String ASPA = "'";
    private static final String VIRGULA = ",";

    /**
     * Returns true only when a row exists for this branch and requisition with req_excluida equal
     * to false. A missing requisition, one flagged as deleted, one whose flag is null, or an
     * SQLException all give false. Both codes are appended bare, so they must be numeric text.
     */
    public boolean requisicaoValida(String codFilial, String codRequisicao) {

        StringBuilder sql = new StringBuilder();
        sql.append(" select req_codigo from requisicao where fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        sql.append(" and req_excluida is not null and req_excluida = false ");

        Statement st = Conexao.getStatement();
        boolean valida = false;
        try {
            ResultSet resultado = st.executeQuery(sql.toString());
            if (resultado.next()) {
                valida = true;
            }
        } catch (SQLException e) {
            anularSQL();
            return valida;
        } finally {
            Conexao.fecharStatement(st);
        }
        return valida;
    }

    /**
     * Returns true only when the batch exists for that external lab and lex_dataestorno is null. A
     * reversed batch, with any date in that column, gives false, as does an SQLException.
     */
    public boolean loteValido(String codLote, String codLabExterno) {

        StringBuilder sql = new StringBuilder();
        sql.append(" select lex_codigo from loteexterno ");
        sql.append(" where lex_codigo = ").append(codLote).append(" and lae_codigo =  ").append(codLabExterno);
        sql.append(" and lex_dataestorno is null ");

        Statement st = Conexao.getStatement();
        boolean valido = false;
        try {
            ResultSet resultado = st.executeQuery(sql.toString());
            if (resultado.next()) {
                valido = true;
            }
        } catch (SQLException e) {
            anularSQL();
            return valido;
        } finally {
            Conexao.fecharStatement(st);
        }
        return valido;
    }

    /**
     * Builds one LoteExternoRequisicaoVO per row linking the batch and lab to a requisition. Each
     * holds new FilialVO, LoteExternoVO and RequisicaoVO objects that carry only their codes. The
     * query has no ORDER BY, so list order is whatever the database returns. On an error the rows
     * gathered so far are returned.
     */
    public List<LoteExternoRequisicaoVO> pesquisarRequisicoesPorLote(String codigoLote, int codigoLabExterno) {

        StringBuilder sql = new StringBuilder();
        sql.append(" select fil_codigo, lex_codigo, req_codigo ");
        sql.append("  from loteexternorequisicao ");
        sql.append("  where lex_codigo = ").append(codigoLote);
        sql.append("  and lae_codigo = ").append(codigoLabExterno);

        Statement st = Conexao.getStatement();
        List<LoteExternoRequisicaoVO> requisicoesPorLote = new ArrayList<LoteExternoRequisicaoVO>();

        try {
            ResultSet resultado = st.executeQuery(sql.toString());
            while (resultado.next()) {
                FilialVO filial = new FilialVO();
                filial.setCodigo(resultado.getInt("fil_codigo"));

                LoteExternoVO loteExterno = new LoteExternoVO();
                loteExterno.setCodigo(resultado.getInt("lex_codigo"));

                RequisicaoVO requisicao = new RequisicaoVO();
                requisicao.setCodigo(resultado.getInt("req_codigo"));

                LoteExternoRequisicaoVO vo = new LoteExternoRequisicaoVO();
                vo.setFilialVO(filial);
                vo.setLoteExternoVO(loteExterno);
                vo.setRequisicaoVO(requisicao);
                requisicoesPorLote.add(vo);
            }
        } catch (Exception e) {
            anularSQL();
            return requisicoesPorLote;
        } finally {
            Conexao.fecharStatement(st);
        }
        return requisicoesPorLote;
    }

    /**
     * Returns the first matching row as a Registro enriched with layout, header, version and
     * formatting entries, or null when no row matches or any exception occurs.
     */
    public Registro localizarExameRequisicao(String codFilial, String codRequisicao, RespostaShiftExame exameShift) {

        StringBuilder sql = new StringBuilder(" select ");
        sql.append(" a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, ");
        // exr_resultado is computed by the database function pegaResultadoExame from the exam's
        // key. met_codigo takes the external-lab mapping's method (g) when present and otherwise
        // the requisition exam's own method (b).
        sql.append(" b.exa_codigo,b.exr_resposta, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(g.met_codigo, b.met_codigo) as met_codigo, ");
        sql.append(" a.req_idade, a.req_anomes, b.exr_datamaterial, ");
        sql.append(" d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, null as exameFilho, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, ");
        sql.append(" a.req_guia, b.exr_codautorizacao, b.exr_solicitadotiss, l.lae_configuracao ");
        sql.append(" from requisicao a ");
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo ");
        sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo ");
        sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo ");
        sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo ");
        sql.append(" left join labexterno l on g.fil_codigo = l.fil_codigo and g.lae_codigo = l.lae_codigo ");
        sql.append(" where ");
        sql.append(" a.fil_codigo = ").append(codFilial).append(" and ");
        sql.append(" a.req_codigo = ").append(codRequisicao).append(" and ");
        // Because b.exr_excluido = false sits in the WHERE clause, a requisition with no matching
        // examerequisicao row is dropped, so the left join to b acts as an inner join.
        sql.append(" a.req_excluida = false and b.exr_excluido = false ");
        // The exam code goes through StringUtil.textoDBEscape as a text literal, while the
        // material code is appended bare, so getMcoCodigo must hold numeric text.
        sql.append(" and b.exa_codigo = ").append(StringUtil.textoDBEscape(exameShift.getExaCodigo()));
        sql.append(" and b.mco_codigo = ").append(exameShift.getMcoCodigo());
        // f is left-joined, so a requisition exam with no batch link has null f columns and still
        // passes these reversal tests. A linked row passes only when both reversal columns are
        // null.
        sql.append(" and f.ler_datahoraestorno is null and f.usr_codestorno is null \n");
        

        Statement st = Conexao.getStatement();
        try {
            ResultSet res = Conexao.executeQuery(st, sql.toString());

            Registro reg = null;
            if (res.next()) {
                reg = new Registro(res);
                // The layout code comes from the branch plus the row's con_codigo and des_codigo.
                // The header lookup on the next step reads the layout just stored, so the two must
                // stay in this order.
                reg.setValor("codigo-layout", ExameUtil.getCodigoLayout(codFilial, res.getString("con_codigo"), res.getString("des_codigo")));
                reg.setValor("cabecalho", ExameUtil.getCabecalhoRodape(codFilial, reg.getString("codigo-layout")));
                reg.setValor("codigo_versao", exameShift.getVersao());
 
                
                // A nested Registro under the key formatacao bundles the computed result, as
                // formato, with the chosen method code.
                Registro formatacao = new Registro();
                formatacao.setValor("formato", reg.getValor("exr_resultado"));
                formatacao.setValor("met_codigo", reg.getValor("met_codigo")); 
               

                reg.setValor("formatacao", formatacao);

                // Overwrites the caller's exam and material codes with the values from the
                // database row; the caller sees these after the return.
                exameShift.setExaCodigo(res.getString("exa_codigo"));
                exameShift.setMcoCodigo(res.getString("mco_codigo"));
                return reg;
            }
        } catch (Exception e) {
            anularSQL();
            return null;
        } finally {
            Conexao.fecharStatement(st);
        }
        return null;
    }

    /**
     * Método responsável por buscar exame filho x material x XML do lab externo, de exames desmembrados da requisição cujo XML
     * contém o código de apoio do exame que será importado, preenchendo esses dados no exame recebido.
     *
     * @param codFilial String com Codigo Filial do parser.
     * @param codRequisicao String com Codigo Requisicao do parser.
     * @param exameShift exame importado, que recebe o exame, o material e o XML encontrados.
     * @return true se algum exame foi encontrado.
     */
    public boolean buscarDadosExameAssociado(String codFilial, String codRequisicao, RespostaShiftExame exameShift) {
        // Only rows whose child mapping p has non-empty XML containing the requested support code
        // are considered.
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT a.exa_codigo as examepai, ");
        sql.append(" e.exa_kodigo as examefilho, ");
        sql.append(" a.mco_codigo, ");
        sql.append(" p.ele_xmllabexterno ");
        sql.append(" FROM examerequisicao a ");
        sql.append(" JOIN examematcoletalabextdesm e ON a.fil_codigo = e.fil_codigo ");
        sql.append(" AND a.exa_codigo = e.exa_codigo ");
        sql.append(" AND a.mco_codigo = e.mco_codigo ");
        sql.append(" JOIN examematcoletalabexterno p ON e.fil_codigo = p.fil_codigo ");
        sql.append(" AND e.exa_kodigo = p.exa_codigo ");
        sql.append(" AND e.mco_kodigo = p.mco_codigo ");
        sql.append(" AND e.lae_codigo = p.lae_codigo ");
        sql.append(" WHERE a.fil_codigo = ").append(codFilial);
        sql.append(" AND a.req_codigo = ").append(codRequisicao);
        // Example: a support code of tsh becomes the pattern %<codigo>TSH</codigo>%, which matches
        // any XML containing that element. The XML is also upper-cased and compared with ilike, so
        // case never matters. getCodigoApoio must be non-null, because it is dereferenced before
        // the try block and a NullPointerException would escape.
        String padraoCodigoApoio = "%<" + TAG_CODIGO + ">" + exameShift.getCodigoApoio().toUpperCase() + "</" + TAG_CODIGO + ">%";
        sql.append(" AND upper(p.ele_xmllabexterno) ilike ").append(StringUtil.textoDBEscape(padraoCodigoApoio));
        sql.append(" AND p.ele_xmllabexterno is not null and p.ele_xmllabexterno <> '' ");
        Statement st = Conexao.getStatement();
        try {
            ResultSet resultSet = Conexao.executeQuery(st, sql);
            // Only the first row is used, and with no ORDER BY the choice is undefined when
            // several children match. The child exam code comes from e, but the material code
            // comes from the requisition exam a.
            if (resultSet.next()) {
                exameShift.setExaCodigo(resultSet.getString("examefilho"));
                exameShift.setMcoCodigo(resultSet.getString("mco_codigo"));
                exameShift.setXmlLabExterno(resultSet.getString("ele_xmllabexterno"));
                return true;
            }

        } catch (Exception e) {
            anularSQL();
            return false;
        } finally {
            Conexao.fecharStatement(st);
        }
        return false;
    }

    /**
     * Método responsavel por pesquisar Cod pai x Mat pai x XMLPai do exame desmembrado da requisição que esta sendo recebida,
     * junto com o exame filho e o XML do exame filho que esta sendo recebido.
     *
     * @param codFilial String com Codigo Filial do parser.
     * @param codRequisicao String com Codigo Requisicao do parser.
     * @param codLabExterno String com Codigo Laboratório Externo do parser.
     * @param exameFilho String com Codigo Exame Filho do parser.
     * @param mcoFilho String com Codigo Material Filho do parser.
     * @return lista dos exames pai com o exame filho.
     */
    public List<ExameDesmembrado> pesquisarExamesDesmembrados(String codFilial, String codRequisicao, String codLabExterno, String exameFilho, String mcoFilho) {
        // Starts empty and is returned as-is when Conexao.getStatement yields null, when no row
        // matches, or with partial contents on an error.
        List<ExameDesmembrado> exameDesmembrado = new ArrayList<ExameDesmembrado>();
        Statement st = Conexao.getStatement();
        try {
            if (st != null) {
                StringBuilder buf = new StringBuilder();
                buf.append(" select a.exa_codigo, a.mco_codigo, p.ele_xmllabexterno, pai.ele_xmllabexterno as xmllabexternopai  ");
                buf.append(" from loteexternoexamerequisicaodesm a ");
                buf.append(" left join examematcoletalabexterno p on a.fil_kodigo = p.fil_codigo and a.exa_kodigo = p.exa_codigo and a.mco_kodigo = p.mco_codigo and a.lae_codigo = p.lae_codigo ");
                buf.append(" left join examematcoletalabexterno pai on a.fil_kodigo = pai.fil_codigo and a.exa_codigo = pai.exa_codigo and a.mco_codigo = pai.mco_codigo and a.lae_codigo = pai.lae_codigo  ");
                buf.append(" where a.fil_kodigo = ").append(codFilial);
                buf.append(" and a.req_codigo  = ").append(codRequisicao);
                buf.append(" and a.exa_kodigo = ").append(StringUtil.textoDBEscape(exameFilho)).append(" ");
                buf.append(" and a.mco_codigo = ").append(mcoFilho);
                buf.append(" and a.lae_codigo = ").append(codLabExterno);

                ResultSet res = Conexao.executeQuery(st, buf.toString());
                while (res.next()) {
                    // Each row becomes one parent, with the parent XML taken from the pai alias,
                    // holding exactly one child built from the parameters and the child XML from
                    // p. Integer.parseInt throws NumberFormatException for non-numeric mcoFilho;
                    // the catch then returns the parents collected so far.
                    ExameDesmembrado ex = new ExameDesmembrado(res.getString("exa_codigo"), res.getInt("mco_codigo"), res.getString("xmllabexternopai"));
                    ex.addFilho(new Exame(exameFilho, Integer.parseInt(mcoFilho), res.getString("ele_xmllabexterno")));
                    exameDesmembrado.add(ex);
                }
            }
        } catch (Exception e) {
            anularSQL();
            return exameDesmembrado;
        } finally {
            Conexao.fecharStatement(st);
        }
        return exameDesmembrado;
    }

    /**
     * Método responsável por verificar se o exame passado por parâmetro está relacionado ao lab externo passado por parâmetro e seta no
     * registro o XML do lab externo do exame e o XML do exame correspondente em examesshift.
     *
     * @param reg Registro
     * @param codigoLabExterno int
     * @return true se o exame está relacionado e foi encontrado em examesshift.
     */
    public boolean exameRelacionado(Registro reg, int codigoLabExterno) {
        // A null reg skips all queries and yields false.
        if (reg != null) {
            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");

            StringBuilder sql = new StringBuilder();
            sql.append("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ").append(fil);
            sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exa)).append(" and mco_codigo = ").append(mco);
            sql.append(" and lae_codigo = ").append(codigoLabExterno);
            // Mappings with null or empty XML are excluded, so such a link counts as unrelated.
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");

            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = st.executeQuery(sql.toString());
                if (rs.next()) {
                    if (rs.getInt("lae_codigo") == codigoLabExterno) {
                        String xml = rs.getString("ele_xmllabexterno");
                        reg.setValor("ele_xmllabexterno", xml);
                        // The support exam code and the material description are pulled from the
                        // mapping XML by their element names. Together with branch and lab, they
                        // key the examesshift lookup via shi_codexame and shi_descricaomaterial.
                        exa = StringUtil.getValor(xml, TAG_CODIGO);
                        mco = StringUtil.getValor(xml, "desc_material");

                        StringBuilder sqlBuilder = new StringBuilder();
                        sqlBuilder.append("select shi_xml from examesshift where fil_codigo = ").append(fil);
                        sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
                        sqlBuilder.append(" and shi_codexame = ").append(StringUtil.textoDBEscape(exa)).append(" and shi_descricaomaterial = ").append(StringUtil.textoDBEscape(mco)).append(" ");

                        // The same Statement runs the second query. Under JDBC this closes the
                        // first ResultSet, which is no longer read by then.
                        rs = st.executeQuery(sqlBuilder.toString());
                        if (rs.next()) {
                            // True needs both the mapping and the examesshift row. If only the
                            // mapping is found, reg still keeps ele_xmllabexterno even though the
                            // method returns false.
                            reg.setValor("shi_xml", rs.getString("shi_xml"));
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                anularSQL();
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return false;
    }

    /**
     * Always returns a non-null Registro. Its two keys are set only when the lab row exists, so on
     * no row or an error the caller gets an empty Registro. The branch is Variaveis.filialPadrao,
     * not a requisition's branch.
     */
    public Registro pesquisarDadosConferenciaAutomatica(int codigoLabExterno) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        // coalesce makes a null auto-conferral flag read as false.
        buf.append("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and lae_codigo = ").append(codigoLabExterno);

        Registro reg = new Registro();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf);
            if (rs.next()) {
                reg.setValor("conferirAutomatico", rs.getBoolean("lae_conferirautomatico"));
                // The user code becomes null when the column is SQL NULL or Funcoes.textoVazio
                // reports it empty, so callers only need a null or empty test.
                String codUsuarioConferenciaAutomatica = !DBUtil.campoNull(rs.getString("usr_codconferir")) && !Funcoes.textoVazio(rs.getString("usr_codconferir")) ? rs.getString("usr_codconferir") : null;
                reg.setValor("codigoUsuarioConferenciaAutomatica", codUsuarioConferenciaAutomatica);
            }
        } catch (Exception e) {
            anularSQL();
            return reg;
        } finally {
            Conexao.fecharStatement(st);
        }
        return reg;
    }

    /**
     * Returns false when the branch has no row or on an error. A NULL fil_enviaremail also reads
     * as false, because JDBC getBoolean maps SQL NULL to false.
     */
    public boolean buscaPermissaoDeEnvioEmail(String filial) {
        boolean retorno = false;
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, "select fil_enviaremail from filiais_postocoleta where fil_codigo = " + filial);
            if (rs.next()) {
                retorno = rs.getBoolean("fil_enviaremail");
            }
        } catch (Exception e) {
            anularSQL();
            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Same as the e-mail check but reads fil_enviarsms; a missing row, a NULL value or an error
     * gives false.
     */
    public boolean buscaPermissaoDeEnvioSms(String filial) {
        boolean retorno = false;
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, "select fil_enviarsms from filiais_postocoleta where fil_codigo = " + filial);
            if (rs.next()) {
                retorno = rs.getBoolean("fil_enviarsms");
            }
        } catch (Exception e) {
            anularSQL();
            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Checks whether a result row exists, using the same WHERE clause as the later write, and then
     * updates ert_resultadopdf or inserts a new row. It returns true after executeUpdate and
     * arquivaSQL finish, and false on any exception.
     */
    public boolean salvarResultadoPDF(ConfiguracaoExameShiftVO configExameRede, String resultadoPDF) {

        Statement st = Conexao.getStatement();
        try {
            String resultado = StringUtil.textoDBEscape(resultadoPDF);
            StringBuilder sql = new StringBuilder();
            String condicaoWhere = getCondicaoWhere(configExameRede);
            sql.append(" select 1 as resultado from examerequisicaoresultado").append(condicaoWhere);

            ResultSet rs = Conexao.executeQuery(st, sql.toString());
            // Clears the builder so it can be reused for the update or insert statement.
            sql.delete(0, sql.length());
            if (rs.next()) {
                sql.append(" update examerequisicaoresultado set").append(" ert_resultadopdf = ").append(resultado);
                sql.append(condicaoWhere);

            } else {
                sql.append(" insert into examerequisicaoresultado (fil_codigo, exa_codigo, mco_codigo, req_codigo, ert_resultadopdf) ");
                sql.append(" values (");
                // The values follow the column list order (branch, exam, material, requisition,
                // PDF). Only the exam code and the PDF text are escaped as literals; the other
                // codes must be numeric text.
                sql.append(configExameRede.getCodigoFilial()).append(VIRGULA);
                sql.append(StringUtil.textoDBEscape(configExameRede.getCodigoExame())).append(VIRGULA);
                sql.append(configExameRede.getCodigoMaterial()).append(VIRGULA);
                sql.append(configExameRede.getCodigoRequisicao()).append(VIRGULA);
                sql.append(resultado).append(" );");
            }

            Conexao.executeUpdate(configExameRede.getCodigoFilial(), st, sql.toString());
            // Conexao.arquivaSQL runs only after a successful executeUpdate; an exception from
            // either one leads to anularSQL and a false result.
            Conexao.arquivaSQL();
            return true;
        } catch (Exception e) {
            anularSQL();
            return false;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Builds the key filter shared by the existence check, the PDF update and
     * atualizarExameRequisicao, so all of them target the same row. Example: branch 1, requisition
     * 20, exam GLI and material 3 give " where fil_codigo = 1 and req_codigo = 20 and exa_codigo =
     * <escaped GLI> and mco_codigo = 3".
     */
    private String getCondicaoWhere(ConfiguracaoExameShiftVO configExameRede) {
        StringBuilder where = new StringBuilder(" where ");
        where.append(" fil_codigo = ").append(configExameRede.getCodigoFilial());
        where.append(" and req_codigo = ").append(configExameRede.getCodigoRequisicao());
        where.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(configExameRede.getCodigoExame()));
        where.append(" and mco_codigo = ").append(configExameRede.getCodigoMaterial());
        return where.toString();
    }

    /**
     * Marks the requisition exam as having a PDF result, records the typist and time, and sets its
     * status either to plain entry or to conferred with a signer. Any failure is swallowed after
     * anularSQL, so the caller is not told whether the update happened.
     */
    public void atualizarExameRequisicao(ConfiguracaoExameShiftVO configExameRede, boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica) {

        StringBuilder sql = new StringBuilder();
        sql.append(" update examerequisicao set exr_resultadoempdf = true, ");
        // The two conditions are exact negations, so exactly one exr_situacao assignment is
        // emitted. Example: auto-conferral on with user 42 gives C, a signing time and
        // usr_codassina 42. Auto-conferral on with an empty user, or auto-conferral off, gives L.
        if (!conferirAutomatico || Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
            sql.append(" exr_situacao = '").append("L").append("', ");
        }
        sql.append(" exr_datadigita = current_timestamp, ");
        // The typist is always the logged-in Variaveis.login. The comma placement keeps the list
        // valid in both cases: the first branch ends with a comma before exr_datadigita, and the
        // second branch starts with one after this assignment.
        sql.append(" usr_coddigitador = '").append(Variaveis.login).append("'");
        if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
            sql.append(" ,exr_situacao = '").append("C").append("', ");
            sql.append(" exr_dataassina = current_timestamp, ");
            sql.append(" usr_codassina = '").append(codigoUsuarioConferenciaAutomatica).append("'");
        }
        sql.append(getCondicaoWhere(configExameRede));
        Statement st = Conexao.getStatement();

        try {
            Conexao.executeUpdate(configExameRede.getCodigoFilial(), st, sql.toString());
            Conexao.arquivaSQL();
        } catch (Exception e) {
            anularSQL();
            return;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Needs reg to carry fil_codigo, req_codigo, examePai and mco_codigo. It returns one
     * ConfiguracaoExameShiftVO per child of that parent exam, holding the child's codes, the
     * support-lab requisition code and the child's lab XML. On an error the list gathered so far
     * is returned.
     */
    public List<ConfiguracaoExameShiftVO> pesquisarExamesDesmembradosNoLote(Registro reg) {
        List<ConfiguracaoExameShiftVO> desmembrados = new ArrayList<ConfiguracaoExameShiftVO>();

        StringBuilder sql = new StringBuilder(" select ");
        sql.append(" ldesm.fil_kodigo, ldesm.req_codigo, ldesm.exa_kodigo, ldesm.mco_kodigo, ler.leq_codigoreqapoio,  exlabext.ele_xmllabexterno ");
        sql.append(" from loteexternoexamerequisicaodesm ldesm ");
        sql.append(" left join loteexternoexamerequisicao leer ");
        sql.append(" on ldesm.fil_kodigo = leer.fil_kodigo ");
        sql.append(" and ldesm.fil_codigo = leer.fil_codigo ");
        sql.append(" and ldesm .lex_codigo = leer.lex_codigo ");
        sql.append(" and ldesm.req_codigo = leer.req_codigo ");
        sql.append(" and ldesm.exa_codigo = leer.exa_codigo ");
        sql.append(" and ldesm.mco_codigo = leer.mco_codigo ");
        sql.append(" left join loteexternorequisicao ler ");
        sql.append(" on leer.fil_kodigo = ler.fil_kodigo ");
        sql.append(" and leer.fil_codigo = ler.fil_codigo ");
        sql.append(" and leer .lex_codigo = ler.lex_codigo ");
        sql.append(" and leer.req_codigo = ler.req_codigo ");
        sql.append(" left join examematcoletalabexterno exlabext ");
        sql.append(" on ldesm.fil_kodigo = exlabext.fil_codigo ");
        sql.append(" and ldesm.exa_kodigo = exlabext.exa_codigo ");
        sql.append(" and ldesm.mco_kodigo  = exlabext.mco_codigo ");
        sql.append(" and ldesm.lae_codigo = exlabext.lae_codigo ");
        sql.append(" where ldesm.fil_kodigo = ").append(reg.getInt("fil_codigo"));
        sql.append(" and ldesm.req_codigo = ").append(reg.getInt("req_codigo"));
        sql.append(" and ldesm.exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("examePai")));
        sql.append(" and ldesm.mco_codigo = ").append(reg.getInt("mco_codigo"));
        // These tests apply to left-joined tables, so a child row with no batch-exam or
        // batch-requisition link has nulls there and still passes. A linked row passes only when
        // neither link is reversed.
        sql.append(" and leer.ler_datahoraestorno  is null and leer.usr_codestorno is null ");
        sql.append(" and ler.leq_dataestorno is null and ler.usr_codestorno  is null ");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, sql.toString());
            while (rs.next()) {

                ConfiguracaoExameShiftVO confExame = new ConfiguracaoExameShiftVO();
                confExame.setCodigoExame(rs.getString("exa_kodigo"));
                confExame.setCodigoFilial(rs.getString("fil_kodigo"));
                confExame.setCodigoMaterial(rs.getString("mco_kodigo"));
                confExame.setCodigoRequisicao(rs.getString("req_codigo"));
                confExame.setCodPedApoio(rs.getString("leq_codigoreqapoio"));
                confExame.setConfigExameRede(rs.getString("ele_xmllabexterno"));

                desmembrados.add(confExame);
            }
        } catch (Exception e) {
            anularSQL();
            return desmembrados;
        } finally {
            Conexao.fecharStatement(st);
        }
        return desmembrados;
    }
    
    /**
     * Does nothing when the PDF text is empty by Funcoes.textoVazio. Otherwise it stores the PDF
     * first, and updates the requisition exam's status only when that store returned true, so a
     * failed store never marks the exam as having a PDF.
     */
    public void salvarResultadoPDF(ConfiguracaoExameShiftVO configExameRede, String resultadoPDFEmBase64, boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica) {
        if(!Funcoes.textoVazio(resultadoPDFEmBase64)) {
            if (salvarResultadoPDF(configExameRede, resultadoPDFEmBase64)) {
                atualizarExameRequisicao(configExameRede, conferirAutomatico, codigoUsuarioConferenciaAutomatica);
            }
        }
    }
    
    /**
     * Calls Conexao.anulaSQL and discards any exception it throws, so the error paths of the
     * callers always reach their own fallback return.
     */
    private void anularSQL(){
        try {
            Conexao.anulaSQL();
        } catch (Exception e) {            
        }
    }
}
