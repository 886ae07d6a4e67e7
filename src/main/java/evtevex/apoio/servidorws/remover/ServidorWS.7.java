package evtevex.apoio.servidorws.remover;

import evtevex.apoio.servidorws.Conexao;
import evtevex.apoio.servidorws.IServidorWS;
import evtevex.laboratorio.relatorios.apoio.RelatorioConferenciaEnviados;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;

/**
 * implementacao do webservice
 */
public class ServidorWS implements IServidorWS {

    /**
     * Every public result is either the montaXmlRetorno envelope or a bare <erro> element carrying
     * the exception message. Errors skip the envelope, so callers must check for both forms.
     */
    private Conexao conexao = null;
    private Logger logger;
    private String imagemSuporte = "";

    /**
     * Returns the highest req_codigoapoiado stored for the filial and convenio taken from the key,
     * or 0 when none exists.
     */
    private String getMaiorCodigoRequisicaoConvenio(String chave) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo maior requisicao para o convenio " + convenio + " na filial " + filial);
        // filial and convenio are concatenated straight into the SQL below, so anything that is
        // not a plain run of digits is rejected before a statement is opened.
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicao");
            xml.escrever("tipo", "numero");
            // monta o sql de consulta
            StringBuilder bui = new StringBuilder();
            bui.append("select max(req_codigoapoiado) as maximo from requisicao");
            bui.append(" where fil_codigo = ");
            bui.append(filial);
            bui.append(" and con_codigo = ");
            bui.append(convenio);
            // executa o sql
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // max() over no matching rows still returns one row, but with a NULL value. The
            // isNumeric check turns that into 0 instead of writing an empty value.
            if (rs.next()) {
                if (Funcoes.isNumeric(rs.getString("maximo"))) {
                    // getInt requires the maximum to fit in an int; larger codes would not come
                    // back as stored.
                    xml.escrever("valor", Integer.toString(rs.getInt("maximo")));
                } else {
                    xml.escrever("valor", "0");
                }
            } else {
                xml.escrever("valor", "0");
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            // The statement is still closed by the finally block even though the method returns
            // here.
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getMaiorCodigoRequisicao", xml.getXML());
    }

    /**
     * Reads the report model whose rel_codigo equals getModuloAcesso. It takes no key and does not
     * filter by filial or convenio.
     */
    private String getModeloRelatorio() {
        // monta o sql
        StringBuilder bui = new StringBuilder();
        bui.append("select rel_xml from relatoriosistema");
        bui.append(" where rel_codigo = ");
        bui.append(RelatorioConferenciaEnviados.getModuloAcesso());
        logger.log(Level.INFO, "Obtendo modelo do relatorio");
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "relatorio");
            xml.escrever("tipo", "xml");
            // executa o sql
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // Only the first row is used. A missing report yields an empty valor rather than an
            // error.
            if (rs.next()) {
                xml.escrever("valor", rs.getString("rel_xml"));
            } else {
                xml.escrever("valor", "");
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getModeloRelatorio", xml.getXML());
    }

    /**
     * Returns the messages for the filial and convenio that are not yet exported, flagging each
     * one as exported while it is read. A message is therefore delivered only once, unless
     * anulaSQL undoes the flags.
     */
    private String getMensagens(String chave) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo mensagens para o convenio " + convenio + " na filial " + filial);
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        // The updates run on a second statement because executing on st would close rs while the
        // loop is still reading it.
        Statement st2 = conexao.getStatement();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "mensagens");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");
            // monta o sql de consulta
            StringBuilder bui = new StringBuilder();
            bui.append("select cme_codigo, cme_data, ");
            bui.append("cme_mensagem, cme_titulo from conveniomensagem");
            bui.append(" where fil_codigo = ");
            bui.append(filial);
            bui.append(" and con_codigo = ");
            bui.append(convenio);
            bui.append(" and cme_exportado = false");
            // Messages go out in cme_codigo order.
            bui.append(" order by cme_codigo");
            // executa o sql
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // executa o loop de leitura das linhas
            while (rs.next()) {
                xml.abrir("mensagem");
                xml.escrever("data", Funcoes.formataData("yyyy-MM-dd HH:mm:ss",
                        rs.getTimestamp("cme_data")));
                xml.escrever("titulo", rs.getString("cme_titulo"));
                xml.escrever("texto", rs.getString("cme_mensagem"));
                xml.fechar("mensagem");
                // pega o sql para marcar como exportado
                bui.setLength(0);
                bui.append("update conveniomensagem set cme_exportado = true");
                bui.append(" where fil_codigo = ");
                bui.append(filial);
                bui.append(" and cme_codigo = ");
                bui.append(rs.getString("cme_codigo"));
                bui.append(" and con_codigo = ");
                bui.append(convenio);
                conexao.execute(filial, st2, bui.toString());
            }
            // arquivaSQL runs only after every row has been written and flagged without an
            // SQLException.
            conexao.arquivaSQL();
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
        } catch (SQLException e) {
            // On SQLException the pending updates are handed to anulaSQL. Any failure there is
            // ignored, so the original message is the one returned.
            try {
                conexao.anulaSQL();
            } catch (Exception exx) {
            }
            logger.log(Level.INFO, e.getMessage());
            return "<erro>" + e.getMessage() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            // st2 is closed before st, the reverse of the order they were opened.
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st);
        }
        return montaXmlRetorno("1.0", "getMensagens", xml.getXML());
    }

    /**
     * An empty path or a file that does not exist both give an empty valor rather than an error.
     */
    private String getImagemSuporte() {
        logger.log(Level.INFO, "Obtendo imagem do suporte:" + imagemSuporte);
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "imagem");
            xml.escrever("tipo", "texto");
            if (Funcoes.textoVazio(imagemSuporte)) {
                xml.escrever("valor", "");
            } else {
                File f = new File(imagemSuporte);
                if (!f.exists()) {
                    xml.escrever("valor", "");
                } else {
                    // A read failure from ImageIO surfaces as an IOException and is returned as
                    // <erro>.
                    ImageIcon ib = new ImageIcon(ImageIO.read(f));
                    // Image bytes are sent as Base64 text, matching the "texto" tipo above.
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
     * With primeiraConexao the whole cidades table for the filial is sent. Otherwise only what
     * getOperacao returns for "cidades" is sent.
     */
    private String getCidades(String chave, boolean primeiraConexao) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo cidades para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        // Both statements were opened before this branch, so both are closed in either finally,
        // even where st2 goes unused.
        if (primeiraConexao) {
            try {
                // monta o sql de consulta
                StringBuilder bui = new StringBuilder();
                // This full load filters by filial only; convenio is used only in the key check.
                bui.append("select cid_codigo, cid_nome, cid_uf from cidades");
                bui.append(" where fil_codigo = ").append(filial);
                // executa o sql
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "cidades");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // executa o loop de leitura das linhas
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
                // obtem a lista de cidades em xml
                StringBuilder buf = new StringBuilder();
                // getOperacao returns XML text. It is split into <cidade> items, and each item
                // into <campo> entries with <nome> and <valor>.
                buf.append(getOperacao(st, st2, filial, convenio, "cidades"));
                // obtem as operacoes
                String[] lista = StringUtil.getValores(buf.toString(), "cidade");
                for (String s : lista) {
                    // A field missing from an item stays as an empty string instead of being
                    // omitted.
                    String codigo = "";
                    String nome = "";
                    String estado = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        // Field names match without regard to case. Entries with any other name
                        // are ignored, and if a name repeats, the last one wins.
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
                // arquivaSQL is reached only in this incremental branch, after the XML is fully
                // built. Any exception before it skips the call.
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
     * Same two modes as getCidades: a full bairro table on first connection, otherwise the items
     * from getOperacao.
     */
    private String getBairros(String chave, boolean primeiraConexao) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo bairros para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                // monta o sql de consulta
                StringBuilder bui = new StringBuilder();
                bui.append("select bai_codigo, bai_descricao from bairro");
                bui.append(" where fil_codigo = ").append(filial);
                // executa o sql
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "bairros");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // executa o loop de leitura das linhas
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
                // obtem a lista de bairros em xml
                StringBuilder buf = new StringBuilder();
                // The items returned here are split on the <bairro> tag.
                buf.append(getOperacao(st, st2, filial, convenio, "bairro"));
                // obtem as operacoes
                String[] lista = StringUtil.getValores(buf.toString(), "bairro");
                for (String s : lista) {
                    String codigo = "";
                    String descricao = "";
                    String[] campos = StringUtil.getValores(s, "campo");
                    for (String c : campos) {
                        // Only bai_codigo and bai_descricao are taken. Any other campo is dropped.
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
     * Same two modes as getCidades, for the medicamentos table, with five fields per item.
     */
    private String getMedicamentos(String chave, boolean primeiraConexao) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo medicamentos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                // monta o sql de consulta
                StringBuilder bui = new StringBuilder();
                bui.append("select mto_codigo, mto_descricao, mto_fabricante,");
                bui.append(" mto_indicacao, mto_interacao from medicamentos");
                bui.append(" where fil_codigo = ").append(filial);
                // executa o sql
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "medicamentos");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // executa o loop de leitura das linhas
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
                // obtem a lista de medicamentos em xml
                StringBuilder buf = new StringBuilder();
                buf.append(getOperacao(st, st2, filial, convenio, "medicamentos"));
                // obtem as operacoes
                String[] lista = StringUtil.getValores(buf.toString(), "medicamento");
                // Each <medicamento> item becomes one output element. Fields absent from the item
                // are written empty.
                for (String s : lista) {
                    String codigo = "";
                    String descricao = "";
                    String fabricante = "";
                    String indicacao = "";
                    String interacao = "";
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
     * Same two modes as getCidades, for the feriados table.
     */
    private String getFeriados(String chave, boolean primeiraConexao) {
        // obtem o convenio da chave
        String convenio = pegaConvenioChave(chave);
        // obtem a filial do laboratorio
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo feriados para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));
        if (!codigoValido(filial) || !codigoValido(convenio)) {
            return "<erro>Chave invalida</erro>";
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        if (primeiraConexao) {
            try {
                // monta o sql de consulta
                StringBuilder bui = new StringBuilder();
                bui.append("select fer_dia, fer_motivo, fer_fixo from feriados");
                bui.append(" where fil_codigo = ").append(filial);
                // executa o sql
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                xml.abrir("parametros");
                xml.abrir("parametro");
                xml.escrever("nome", "feriados");
                xml.escrever("tipo", "lista");
                xml.abrir("valor");
                // executa o loop de leitura das linhas
                while (rs.next()) {
                    xml.abrir("feriado");
                    xml.escrever("dia", rs.getString("fer_dia"));
                    xml.escrever("motivo", rs.getString("fer_motivo"));
                    // On full load fixo is normalised to "true" or "false", and a NULL column
                    // reads as false.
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
                // obtem a lista de feriados em xml
                StringBuilder buf = new StringBuilder();
                buf.append(getOperacao(st, st2, filial, convenio, "feriados"));
                // obtem as operacoes
                String[] lista = StringUtil.getValores(buf.toString(), "feriado");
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
                            // In the incremental path fixo is passed through exactly as the
                            // <valor> text arrived, not normalised as in the full load.
                            fixo = StringUtil.getValor(c, "valor");
                        }
                    }
                    xml.abrir("feriado");
                    xml.escrever("dia", dia);
                    xml.escrever("motivo", motivo);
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
     * Accepts only a non-empty string made entirely of the ASCII digits 0 to 9. There is no length
     * limit, so "007" and very long digit runs pass. null and "" fail.
     */
    private static boolean codigoValido(String valor) {
        if (valor == null || valor.length() == 0) {
            return false;
        }
        // A sign, space, decimal point or non-ASCII digit makes the whole code invalid.
        for (int i = 0; i < valor.length(); i++) {
            char c = valor.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
