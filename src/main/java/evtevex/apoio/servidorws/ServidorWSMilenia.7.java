package evtevex.apoio.servidorws;
import evtevex.laboratorio.relatorios.apoio.RelatorioConferenciaEnviados;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;

/**
 * Answers the web service operations with XML built by XMLStringBuilder. Each method returns
 * either the montaXmlRetorno envelope, with version "1.0" and the method name, or a bare <erro>
 * element.
 */
public class ServidorWSMilenia implements IServidorWS {
    /**
     * Starts null, and every method calls it before anything else, so it must be assigned before
     * any request is served.
     */
    Conexao conexao = null;
    /**
     * Empty means no support image; getImagemSuporte then answers with an empty valor.
     */
    private String imagemSuporte = "";    

    /**
     * Método responsavel por retornar o Modelo do relatório do apoio.
     * 
     * @return XML
     */
    private String getModeloRelatorio() {
        // rel_codigo comes from RelatorioConferenciaEnviados.getModuloAcesso(), not from any
        // caller key.
        StringBuilder bui = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
        bui.append(RelatorioConferenciaEnviados.getModuloAcesso());
        escreverLog("Obtendo modelo do relatorio");
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "relatorio");
            xml.escrever("tipo", "xml");
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            if (rs.next()) {            
                xml.escrever("valor", rs.getString("rel_xml"));
            } else {
                // No row for that code gives an empty valor, not an error.
                xml.escrever("valor", "");
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            // Error replies are a bare <erro> element holding the exception message, not wrapped
            // by montaXmlRetorno, so callers must check for it before reading parametros.
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getModeloRelatorio", xml.getXML());
    }

    /**
     * Método responsável por retornar as mensagens do convenio indicado e marcar
     * todas as mensagens obtidas como exportadas.
     * 
     * @return String com o XML de resultado
     */
    private String getMensagens(String chave) {
        // The key carries both the convenio and the filial; both are passed through codigo()
        // before reaching any SQL.
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo mensagens para o convenio " + convenio + " na filial " + filial);
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        // The updates need their own statement. rs stays open on st for the whole loop, and under
        // JDBC rules executing another SQL on st would close that result set.
        Statement st2 = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "mensagens");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");
            StringBuilder bui = new StringBuilder("select cme_codigo, cme_data, ");
            bui.append("cme_mensagem, cme_titulo from conveniomensagem where fil_codigo = ");
            bui.append(codigo(filial));
            bui.append(" and con_codigo = ");
            bui.append(codigo(convenio));
            // Only messages not yet exported are selected, in cme_codigo order, so a message
            // marked by a previous call is not selected again.
            bui.append(" and cme_exportado = false order by cme_codigo");
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            while (rs.next()) {
                xml.abrir("mensagem");
                // cme_data is sent as yyyy-MM-dd HH:mm:ss, 24-hour with zero-padded fields.
                xml.escrever("data", Funcoes.formataData("yyyy-MM-dd HH:mm:ss", rs.getTimestamp("cme_data")));
                xml.escrever("titulo", rs.getString("cme_titulo"));
                xml.escrever("texto", rs.getString("cme_mensagem"));
                xml.fechar("mensagem");
                bui.setLength(0);
                bui.append("update conveniomensagem set cme_exportado = true where fil_codigo = ");
                bui.append(codigo(filial));
                bui.append(" and cme_codigo = ");
                bui.append(rs.getString("cme_codigo"));
                bui.append(" and con_codigo = ");
                bui.append(codigo(convenio));
                // One update per row read, matched on fil_codigo, con_codigo and cme_codigo, so
                // only messages actually placed in this response are marked as exported.
                conexao.executeUpdate(filial, st2, bui.toString(), true);
            }
            // arquivaSQL runs only after every row has been read and marked. An SQLException
            // anywhere before it leads to anulaSQL instead.
            conexao.arquivaSQL();
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            // A failure in anulaSQL is swallowed so the caller still receives the original SQL
            // error text.
            try {
                conexao.anulaSQL();
            } catch (Exception e1) {
            }
            escreverLog(e.getMessage());
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getMensagens", xml.getXML());
    }

    /**
     * Método responsável por devolver a imagem do suporte em Base64
     */
    private String getImagemSuporte() {
        escreverLog("Obtendo imagem do suporte:" + imagemSuporte);
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "imagem");
            xml.escrever("tipo", "texto");
            // An empty path or a file that does not exist gives an empty valor, not an error. Only
            // an IOException while reading turns into an erro reply.
            if (Funcoes.textoVazio(imagemSuporte)) {
                xml.escrever("valor", "");
            } else {
                File f = new File(imagemSuporte);
                if (!f.exists()) {
                    xml.escrever("valor", "");
                } else {
                    ImageIcon ib = new ImageIcon(ImageIO.read(f));
                    // The file is decoded and re-encoded through ImagemUtils.imageToByte before
                    // Base64, so the bytes sent come from that conversion, not straight from the
                    // file.
                    xml.escrever("valor", new Base64().encodeAsString(ImagemUtils.imageToByte(ib.getImage())));
                }
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (IOException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }
        return montaXmlRetorno("1.0", "getImagemSuporte", xml.getXML());
    }

    /**
     * Método responsável por retornar a lista de cidades atualmente cadastrada no sistema.
     */
    private String getCidades(String chave, boolean primeiraConexao) {
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo cidades para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

        XMLStringBuilder xml = new XMLStringBuilder();
        // Both statements are opened before the branch and closed in each branch's finally; st2 is
        // only used by getOperacao.
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        // On the first connection the whole list for the filial is read straight from the table;
        // convenio only appears in the log. Later connections go through getOperacao and rebuild
        // the same cidade/codigo/nome/estado shape, so the client gets one format either way.
        if (primeiraConexao) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select cid_codigo, cid_nome, cid_uf from cidades where fil_codigo = ").append(codigo(filial));
                
                ResultSet rs = conexao.executeQuery(st, bui.toString());                
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "cidades");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");                
                while (rs.next()) {
                    xml.abrir("cidade");
                    xml.escrever("codigo", rs.getString("cid_codigo"));
                    xml.escrever("nome", rs.getString("cid_nome"));
                    xml.escrever("estado", rs.getString("cid_uf"));
                    xml.fechar("cidade");
                }                
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }           
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "cidades");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                String[] lista; 
                StringBuilder buf = new StringBuilder();
                // The results are discarded on purpose. These calls only check that filial and
                // convenio are numeric, so a bad key ends in the SQLException handler below before
                // getOperacao is reached.
                codigo(filial);
                codigo(convenio);
                buf.append(getOperacao(st, st2, filial, convenio, "cidades"));
                // Each cidade block is a set of campo entries holding nome and valor. Names are
                // matched ignoring case, unknown names are skipped, and a field that never appears
                // is sent as "".
                lista = StringUtil.getValores(buf.toString(), "cidade");
                for (String s : lista) {
                    String codigo = "";
                    String nome = "";
                    String estado = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_nome")) {
                            nome = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("cid_uf")) {
                            estado = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("cidade");
                    xml.escrever("codigo", codigo);
                    xml.escrever("nome", nome);
                    xml.escrever("estado", estado);
                    xml.fechar("cidade");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                // arquivaSQL is called only on this branch, after getOperacao's result has been
                // fully turned into XML. The first-connection branch only runs a select.
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getCidades", xml.getXML());
    }

    /**
     * Método responsável por retornar a lista de bairros atualmente cadastrada no sistema.
     */
    private String getBairros(String chave, boolean primeiraConexao) {
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo bairros para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select bai_codigo, bai_descricao from bairro where fil_codigo = ").append(codigo(filial));
                
                ResultSet rs = conexao.executeQuery(st, bui.toString());                
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "bairros");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");                
                while (rs.next()) {
                    xml.abrir("bairro");
                    xml.escrever("codigo", rs.getString("bai_codigo"));
                    xml.escrever("descricao", rs.getString("bai_descricao"));
                    xml.fechar("bairro");
                }                
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }           
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "bairros");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                String[] lista; 
                StringBuilder buf = new StringBuilder();
                // Check only, as in getCidades: a non-numeric key throws before getOperacao runs.
                codigo(filial);
                codigo(convenio);
                buf.append(getOperacao(st, st2, filial, convenio, "bairro"));
                lista = StringUtil.getValores(buf.toString(), "bairro");
                for (String s : lista) {
                    String codigo = "";
                    String descricao = "";
                    // Same campo parsing as in getCidades: case-insensitive names, unknown ones
                    // skipped, missing ones sent as "".
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("bai_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("bai_descricao")) {
                            descricao = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("bairro");
                    xml.escrever("codigo", codigo);
                    xml.escrever("descricao", descricao);
                    xml.fechar("bairro");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getBairros", xml.getXML());
    }

    /**
     * Método responsável por retornar a lista de medicamentos atualmente cadastrada no sistema.
     */
    private String getMedicamentos(String chave, boolean primeiraConexao) {
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo medicamentos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select mto_codigo, mto_descricao, mto_fabricante, mto_indicacao, mto_interacao from medicamentos where fil_codigo = ").append(codigo(filial));
                
                ResultSet rs = conexao.executeQuery(st, bui.toString());                
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicamentos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");                
                while (rs.next()) {
                    xml.abrir("medicamento");
                    xml.escrever("codigo", rs.getString("mto_codigo"));
                    xml.escrever("descricao", rs.getString("mto_descricao"));
                    xml.escrever("fabricante", rs.getString("mto_fabricante"));
                    xml.escrever("indicacao", rs.getString("mto_indicacao"));
                    xml.escrever("interacao", rs.getString("mto_interacao"));
                    xml.fechar("medicamento");
                }                
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }           
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicamentos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                String[] lista; 
                StringBuilder buf = new StringBuilder();
                // Check only, as in getCidades: a non-numeric key throws before getOperacao runs.
                codigo(filial);
                codigo(convenio);
                buf.append(getOperacao(st, st2, filial, convenio, "medicamentos"));
                lista = StringUtil.getValores(buf.toString(), "medicamento");
                for (String s : lista) {
                    String codigo = "";
                    String descricao = "";
                    String fabricante = "";
                    String indicacao = "";
                    String interacao = "";
                    // Same campo parsing as in getCidades: case-insensitive names, unknown ones
                    // skipped, missing ones sent as "".
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_codigo")) {
                            codigo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_descricao")) {
                            descricao = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_fabricante")) {
                            fabricante = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_indicacao")) {
                            indicacao = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("mto_interacao")) {
                            interacao = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("medicamento");
                    xml.escrever("codigo", codigo);
                    xml.escrever("descricao", descricao);
                    xml.escrever("fabricante", fabricante);
                    xml.escrever("indicacao", indicacao);
                    xml.escrever("interacao", interacao);
                    xml.fechar("medicamento");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getMedicamentos", xml.getXML());
    }

    /**
     * Método responsável por retornar a lista de feriados atualmente cadastrada no sistema.
     */
    private String getFeriados(String chave, boolean primeiraConexao) {
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo feriados para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement(), st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select fer_dia, fer_motivo, fer_fixo from feriados where fil_codigo = ").append(codigo(filial));
                
                ResultSet rs = conexao.executeQuery(st, bui.toString());                
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "feriados");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");                
                while (rs.next()) {
                    xml.abrir("feriado");
                    xml.escrever("dia", rs.getString("fer_dia"));
                    xml.escrever("motivo", rs.getString("fer_motivo"));
                    // getBoolean returns false for SQL NULL, so a missing fer_fixo is sent as
                    // "false".
                    xml.escrever("fixo", rs.getBoolean("fer_fixo") ? "true" : "false");
                    xml.fechar("feriado");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }           
        } else {
            try {
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "feriados");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                String[] lista; 
                StringBuilder buf = new StringBuilder();
                // Check only, as in getCidades: a non-numeric key throws before getOperacao runs.
                codigo(filial);
                codigo(convenio);
                buf.append(getOperacao(st, st2, filial, convenio, "feriados"));
                lista = StringUtil.getValores(buf.toString(), "feriado");
                for (String s : lista) {
                    String dia = "";
                    String motivo = "";
                    String fixo = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_dia")) {
                            dia = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_motivo")) {
                            motivo = StringUtil.getValor(c, "valor");
                        } else if (StringUtil.getValor(c, "nome").equalsIgnoreCase("fer_fixo")) {
                            fixo = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("feriado");
                    xml.escrever("dia", dia);
                    xml.escrever("motivo", motivo);
                    // Here fixo is copied as the text received, with "" when the field is absent,
                    // and is not reduced to true/false as in the first-connection branch.
                    xml.escrever("fixo", fixo);
                    xml.fechar("feriado");
                }
                xml.fechar("valor");
                xml.fechar("parametro");
                xml.fechar("parametros");
                conexao.arquivaSQL();
            } catch (SQLException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } catch (XMLStringBuilderException e) {
                return "<erro>" + e.getMessage() + "</erro>";
            } finally {
                conexao.fecharStatement(st);
                conexao.fecharStatement(st2);
            }
        }
        return montaXmlRetorno("1.0", "getFeriados", xml.getXML());
    }

    /**
     * Método responsável por retornar o codigo e layout que o convenio do apoio
     * deve-usar.
     */
    private String getLayout(String chave) {
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        escreverLog("Obtendo modelos para o convenio " + convenio + " na filial " + filial);

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        StringBuilder bui = new StringBuilder();
        bui.append("select a.lay_codigo, b.lay_cabec, a.lay_codigoapoio, c.lay_cabec as lay_cabecapoio, a.con_apoiomudamodelo from convenios a ");
        bui.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo = b.lay_codigo ");
        bui.append("left join layout c on a.fil_codigo = c.fil_codigo and a.lay_codigoapoio = c.lay_codigo ");
        bui.append(" where a.fil_codigo = ");

        // The key codes are appended inside the try so an invalid one ends in the generic catch,
        // which also covers XML and SQL failures.
        try {
            bui.append(codigo(filial));
            bui.append(" and a.con_codigo = ");
            bui.append(codigo(convenio));
            xml.abrir("parametros");
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // When no convenio row matches filial and convenio, parametros is closed empty, with
            // no codigo, layout or permissao entry, rather than returning an error.
            if (rs.next()) {                
                xml.abrir("parametro");
                xml.escrever("nome", "codigo");
                xml.escrever("tipo", "numero");
                // The same lay_codigoapoio test picks both this codigo and the layout below, so
                // the pair always matches. With lay_codigo 3 and lay_codigoapoio 7 the reply
                // carries code 7 and the header of layout 7. With lay_codigoapoio null it carries
                // 3 and that layout's header.
                xml.escrever("valor", !DBUtil.campoNull(rs.getString("lay_codigoapoio")) ? rs.getString("lay_codigoapoio") : rs.getString("lay_codigo"));
                xml.fechar("parametro");
                xml.abrir("parametro");               
                xml.escrever("nome", "layout");
                xml.escrever("tipo", "xml");
                xml.escrever("valor", StringUtil.compactar(!DBUtil.campoNull(rs.getString("lay_codigoapoio")) ? rs.getString("lay_cabecapoio") : rs.getString("lay_cabec")));               
                xml.fechar("parametro");
                xml.abrir("parametro");
                xml.escrever("nome", "permissao");
                xml.escrever("tipo", "boolean");
                // Sent as the raw column text, not turned into "true"/"false" as feriados does.
                xml.escrever("valor", rs.getString("con_apoiomudamodelo"));
                xml.fechar("parametro");
            }
            xml.fechar("parametros");
        } catch (Exception e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getLayout", xml.getXML());
    }

    /**
     * Converte o codigo obtido da chave para o valor numerico usado nas consultas.
     */
    private static long codigo(String valor) throws SQLException {
        try {
            return Long.parseLong(valor == null ? "" : valor.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Codigo invalido");
        }
    }

}
