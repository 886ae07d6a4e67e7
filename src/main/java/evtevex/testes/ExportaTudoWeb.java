/*
 * Moves pending export records from a local database to a web database in a polling loop. main
 * fetches up to 50 unexported rows from exportaweb, oldest first, and turns each row's XML payload
 * into one SQL statement through criaComando. criaComando picks a per-table builder, and each
 * builder flattens the XML with parseXml into alternating element-name/value entries. The builders
 * then compose insert, update or delete text with montaInsert, montaUpdate and montaDelete, using
 * ExportaWeb.CAMPOS for column names, types and key flags. After each row is sent it is flagged on
 * the local side, and each finished batch ends with arquivaSQL on both connections, or anulaSQL on
 * both if anything fails.
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ConexaoWeb;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.thread.CamposWeb;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stateless apart from the shared web connection; every member is static and is driven from main.
 */
public class ExportaTudoWeb {

    /**
     * Created at the start of main and used both by main and by the builders, which run their
     * existence queries through it. It must be assigned before any builder runs.
     */
    private static ConexaoWeb conexaoWeb;

    /**
     * Console output only; nothing is logged elsewhere.
     */
    private static void mostraMensagem(String texto) {
        System.out.println(texto);
    }

    /**
     * Runs until a row fails inside a batch or the web connection is found closed. Errors raised
     * while fetching a batch are printed, and the next pass starts at once.
     */
    public static void main(String args[]) {
        conexaoWeb = new ConexaoWeb();
        String ip = "192.168.1.2";
        // The first command-line argument, if given, replaces the default database host; any extra
        // arguments are ignored.
        if (args.length > 0) {
            ip = args[0];
        }
        System.out.println("Conectando no servidor no ip: " + ip);
        // Global settings are assigned before any statement is requested from ConexaoTemporaria.
        // The URL is a PostgreSQL JDBC URL built from the chosen host.
        Variaveis.caminhoBanco = "jdbc:postgresql://" + ip + "/evtevex";
        Variaveis.filialPadrao = "1";
        // Separate from stUpdate because in JDBC, running another statement on the same Statement
        // closes its open ResultSet. That would end the batch loop after the first row was marked.
        Statement stTemporario = ConexaoTemporaria.getStatement();
        // Used only by marcaExportado, so the batch ResultSet held by stTemporario stays open
        // while rows are flagged.
        Statement stUpdate = ConexaoTemporaria.getStatement();
        // Passed to the builders, so existence checks and the generated commands for the web side
        // all share one Statement.
        Statement stWeb = conexaoWeb.getStatement();
        int registros = 0;
        boolean parar = false;
        // parar becomes true only in the catch around the batch. Failures in the outer try leave
        // it false, so polling continues.
        while (parar == false) {
            String operacao = "";
            String codigo = "";
            try {
                System.out.println("Buscando...");
                // Each pass reads at most 50 rows, oldest first, as limited by getSelect.
                ResultSet rs = stTemporario.executeQuery(getSelect());
                System.out.print("query ok...\n");
                // The count is used only for the progress line and to choose between the idle
                // branch and the send branch.
                registros = DBUtil.qtdeRegistros(rs);
                int contador = 1;
                // With nothing pending, the loop prints 100 dots (0 to 990 in steps of 10) and
                // starts the next pass right away.
                if (registros == 0) {
                    System.out.println("Não há dados para enviar, aguardando");
                    for (int i = 0; i < 1000; i = i + 10) {
                        System.out.print(".");
                    }
                    System.out.println("\n");
                } else {
                    mostraMensagem("Conectando na base web");
                    // If the web connection is not up, main returns here and skips the shutdown
                    // calls at the end.
                    if (conexaoWeb.getConnected()) {
                        try {
                            // parar is checked on every row as well as at the loop head.
                            while (rs.next() && parar == false) {
                                codigo = rs.getString("ewe_codigo");
                                // operacao and codigo are declared outside the try so the catch
                                // can print the row and the command that failed.
                                operacao = criaComando(stWeb, rs.getString("ewe_operacao"), rs.getString("ewe_tipooperacao"));
                                // An empty command is not sent, but the row is still marked
                                // exported below. Rows whose payload matches no known tag, or
                                // whose builder returns nothing, are therefore consumed silently.
                                if (!Funcoes.textoVazio(operacao)) {
                                    conexaoWeb.executeUpdate(stWeb, operacao);
                                }
                                // Flags the row locally right after its web command runs. Both
                                // sides stay open until arquivaSQL or anulaSQL is called after the
                                // loop.
                                marcaExportado(stUpdate, rs.getString("fil_codigo"), rs.getString("ewe_codigo"));
                                // The carriage return redraws the same console line. The trailing
                                // spaces cover leftovers from a longer earlier line.
                                System.out.print("\rEnviando: " + String.valueOf(contador++) + " de " + String.valueOf(registros) + "            ");
                            }
                            // Reached only when every row of the batch went through. The web side
                            // gets arquivaSQL first, then the local side.
                            mostraMensagem("\nArquivando dados");
                            conexaoWeb.arquivaSQL();
                            ConexaoTemporaria.arquivaSQL();
                            mostraMensagem("\nDados arquivados na web");
                        } catch (Exception ex) {
                            try {
                                // A SQLException from either anulaSQL call is swallowed, so the
                                // original exception is still printed.
                                conexaoWeb.anulaSQL();
                                ConexaoTemporaria.anulaSQL();
                            } catch (SQLException e) {
                            }
                            ex.printStackTrace();
                            System.out.println(codigo + ">>>>>>>>>>>>>" + operacao);
                            // Ends both the row loop and the outer polling loop after this pass.
                            parar = true;
                        } finally {
                            mostraMensagem("Finalizando conexão com web");
                        }
                        System.out.println("Limpando");
                        System.gc();
                    } else {
                        mostraMensagem("erro ao conectar");
                        // Returns without calling shutdown.
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs only after parar was set by a failed batch.
        try {
            conexaoWeb.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conexaoWeb.shutdown();
    }

    /**
     * Selects rows whose ewe_exportado is false or null, oldest timestamp first, at most 50 per
     * batch. Ordering by time replays operations in the order they were recorded, for example an
     * insert before a later update of the same row.
     */
    private static String getSelect() {
        StringBuilder tmp = new StringBuilder("select fil_codigo, ewe_codigo, ewe_datahora, ewe_operacao, ewe_tipooperacao ");
        tmp.append("from exportaweb where ");
        tmp.append(" ewe_exportado = false or ewe_exportado is null order by ");
        tmp.append("ewe_datahora");
        tmp.append(" limit 50 ");
        return tmp.toString();
    }

    /**
     * Tests tag names in a fixed order, and the first one with non-empty content picks the
     * builder. For example, a payload carrying both a configuracao value and a convenios value
     * goes to montaConfiguracao. If none has content, the empty string returned at the end makes
     * main skip the row.
     */
    private static String criaComando(Statement st, String xml, String tipo) throws SQLException {
        String tmp = StringUtil.getValor(xml, "configuracao");
        if (!Funcoes.textoVazio(tmp)) {
            return montaConfiguracao(xml);
        } else {
            tmp = StringUtil.getValor(xml, "convenios");
            if (!Funcoes.textoVazio(tmp)) {
                return montaConvenio(st, xml, tipo);
            } else {
                tmp = StringUtil.getValor(xml, "medicos");
                if (!Funcoes.textoVazio(tmp)) {
                    return montaMedico(st, xml, tipo);
                } else {
                    tmp = StringUtil.getValor(xml, "exames");
                    if (!Funcoes.textoVazio(tmp)) {
                        return montaExame(st, xml, tipo);
                    } else {
                        tmp = StringUtil.getValor(xml, "requisicao");
                        if (!Funcoes.textoVazio(tmp)) {
                            return montaRequisicao(st, xml, tipo);
                        } else {
                            tmp = StringUtil.getValor(xml, "requisicaoexame");
                            if (!Funcoes.textoVazio(tmp)) {
                                return montaRequisicaoExame(st, xml, tipo);
                            } else {
                                tmp = StringUtil.getValor(xml, "requisicaoexameimagem");
                                if (!Funcoes.textoVazio(tmp)) {
                                    return montaRequisicaoExameImagem(st, xml, tipo);
                                } else {
                                    tmp = StringUtil.getValor(xml, "paciente");
                                    if (!Funcoes.textoVazio(tmp)) {
                                        return montaPaciente(st, xml, tipo);
                                    } else {
                                        tmp = StringUtil.getValor(xml, "entidade");
                                        if (!Funcoes.textoVazio(tmp)) {
                                            return montaEntidade(st, xml, tipo);
                                        } else {
                                            tmp = StringUtil.getValor(xml, "pacienteentidade");
                                            if (!Funcoes.textoVazio(tmp)) {
                                                return montaPacienteEntidade(st, xml, tipo);
                                            } else {
                                                tmp = StringUtil.getValor(xml, "mensagensconvenio");
                                                if (!Funcoes.textoVazio(tmp)) {
                                                    return montaMensagem(st, xml, tipo);
                                                } else {
                                                    tmp = StringUtil.getValor(xml, "destinos");
                                                    if (!Funcoes.textoVazio(tmp)) {
                                                        return montaDestino(st, xml, tipo);
                                                    } else {
                                                        tmp = StringUtil.getValor(xml, "medicosexames");
                                                        if (!Funcoes.textoVazio(tmp)) {
                                                            return montaMedicoExame(st, xml, tipo);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The empty string is the marker for a payload with no recognized tag.
        return "";
    }

    /**
     * Always builds an update, whatever the operation type of the row, so configuration rows are
     * never inserted or deleted.
     */
    private static String montaConfiguracao(String xml) {
        return montaUpdate("configuracao", parseXml(xml));
    }

    /**
     * On "I" it first checks for an existing row by key, and inserts only when none is found; if
     * the row already exists it returns an empty string. On "A" it updates. Any other type,
     * including "D", deletes. A null tipo throws NullPointerException.
     */
    private static String montaConvenio(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("convenios", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            // buf was cleared after running the select, so when a row is found the method returns
            // an empty string and main skips the command.
            if (rs.next() == false) {
                buf.append(montaInsert("convenios", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("convenios", lista));
        } else {
            buf.append(montaDelete("convenios", lista));
        }
        return buf.toString();
    }

    /**
     * Same insert-if-absent, update and delete rule as montaConvenio, applied to table paciente.
     */
    private static String montaPaciente(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("paciente", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("paciente", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("paciente", lista));
        } else {
            buf.append(montaDelete("paciente", lista));
        }
        return buf.toString();
    }

    /**
     * Same insert-if-absent, update and delete rule as montaConvenio, applied to table entidade.
     */
    private static String montaEntidade(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("entidade", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("entidade", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("entidade", lista));
        } else {
            buf.append(montaDelete("entidade", lista));
        }
        return buf.toString();
    }

    /**
     * Same insert-if-absent, update and delete rule as montaConvenio, applied to table
     * pacienteentidade.
     */
    private static String montaPacienteEntidade(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("pacienteentidade", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("pacienteentidade", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("pacienteentidade", lista));
        } else {
            buf.append(montaDelete("pacienteentidade", lista));
        }
        return buf.toString();
    }

    /**
     * Accepts only "I" (insert if absent) and "D" (delete). Every other type, including "A",
     * returns an empty string, so updates for this table are skipped.
     */
    private static String montaMensagem(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("mensagensconvenio", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("mensagensconvenio", lista));
            }
            rs.close();
        } else if (tipo.equals("D")) {
            buf.append(montaDelete("mensagensconvenio", lista));
        } else {
            return "";
        }
        return buf.toString();
    }

    /**
     * Same insert-if-absent, update and delete rule as montaConvenio, applied to table destinos.
     */
    private static String montaDestino(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("destinos", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("destinos", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("destinos", lista));
        } else {
            buf.append(montaDelete("destinos", lista));
        }
        return buf.toString();
    }

    /**
     * Same insert-if-absent, update and delete rule as montaConvenio, applied to table medicos.
     */
    private static String montaMedico(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("medicos", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("medicos", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("medicos", lista));
        } else {
            buf.append(montaDelete("medicos", lista));
        }
        return buf.toString();
    }

    /**
     * Same insert-if-absent, update and delete rule as montaConvenio, applied to table
     * medicosexames.
     */
    private static String montaMedicoExame(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("medicosexames", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("medicosexames", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("medicosexames", lista));
        } else {
            buf.append(montaDelete("medicosexames", lista));
        }
        return buf.toString();
    }

    /**
     * Same insert-if-absent, update and delete rule as montaConvenio, applied to table exames.
     */
    private static String montaExame(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("exames", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("exames", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("exames", lista));
        } else {
            buf.append(montaDelete("exames", lista));
        }
        return buf.toString();
    }

    /**
     * Unlike the other builders, "I" works as an upsert: when the key already exists it produces
     * an update instead of nothing. montaSelect leaves pac_codigo out of the key for this table.
     */
    private static String montaRequisicao(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("requisicao", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("requisicao", lista));
            } else {
                buf.append(montaUpdate("requisicao", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("requisicao", lista));
        } else {
            buf.append(montaDelete("requisicao", lista));
        }
        return buf.toString();
    }

    /**
     * Upsert on "I", as in montaRequisicao, with a plain update on "A" and a delete otherwise.
     */
    private static String montaRequisicaoExame(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("requisicaoexame", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("requisicaoexame", lista));
            } else {
                buf.append(montaUpdate("requisicaoexame", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("requisicaoexame", lista));
        } else {
            buf.append(montaDelete("requisicaoexame", lista));
        }
        return buf.toString();
    }

    /**
     * Upsert on "I", as in montaRequisicao. Here montaInsert returns an empty string when
     * codigoImagemExame is absent, so such payloads insert nothing.
     */
    private static String montaRequisicaoExameImagem(Statement st, String xml, String tipo) throws SQLException {
        ArrayList lista = parseXml(xml);
        StringBuilder buf = new StringBuilder();
        if (tipo.equals("I")) {
            buf.append(montaSelect("requisicaoexameimagem", lista));
            ResultSet rs = conexaoWeb.executeQuery(st, buf.toString());
            buf.delete(0, buf.length());
            if (rs.next() == false) {
                buf.append(montaInsert("requisicaoexameimagem", lista));
            } else {
                buf.append(montaUpdate("requisicaoexameimagem", lista));
            }
            rs.close();
        } else if (tipo.equals("A")) {
            buf.append(montaUpdate("requisicaoexameimagem", lista));
        } else {
            buf.append(montaDelete("requisicaoexameimagem", lista));
        }
        return buf.toString();
    }

    /**
     * lista holds pairs: an element name at even indexes and its text at the next index. The names
     * are looked up in ExportaWeb.CAMPOS, so each one must exist there. Column names and literals
     * are built side by side in the same order. The pairs always come from trataNodeChild, which
     * adds two entries per child, so i + 1 is always in range.
     */
    private static String montaInsert(String tabela, ArrayList<String> lista) {
        StringBuilder campos = new StringBuilder();
        StringBuilder valores = new StringBuilder("");
        // Only checked for this one table; other tables accept any set of elements.
        if (lista.contains("codigoImagemExame") == false && tabela.equalsIgnoreCase("requisicaoexameimagem")) {
            return "";
        }
        for (int i = 0; i < lista.size(); i = i + 2) {
            CamposWeb campo = ExportaWeb.CAMPOS.get(lista.get(i));
            campos.append(campo.getNomeCampo());
            // A comma follows every pair but the last. For a list of size 4, i = 0 gives a comma
            // (0 < 2), and i = 2 gives none.
            if (i < lista.size() - 2) {
                campos.append(", ");
            }
            // The value is normalised by converteNumero, so " 12.50 " becomes 12.50. Text that
            // does not parse, such as "abc", becomes null.
            if (campo.getTipoCampo() == 2) {
                String numero = converteNumero(lista.get(i + 1));
                valores.append(numero == null ? "null" : numero);
            } else if (campo.getTipoCampo() == 3) {
                if (lista.get(i + 1)!= null && !Funcoes.textoVazio(lista.get(i + 1).toString())) {
                    valores.append(Funcoes.limpaDecimal(lista.get(i + 1).toString()));
                } else {
                    valores.append("null");
                }
            } else if (campo.getTipoCampo() == 1) {
                valores.append("'");
                // usr_assinatura is cut to its first 20 characters, so a 25-character value keeps
                // characters 0 to 19. Other text is escaped by StringUtil.textoDB and quoted in
                // full.
                if (campo.getNomeCampo().equalsIgnoreCase("usr_assinatura") && lista.get(i + 1).toString().length() > 20) {
                    valores.append(StringUtil.textoDB(lista.get(i + 1).toString().substring(0, 20)));
                } else {
                    valores.append(StringUtil.textoDB(lista.get(i + 1).toString()));
                }
                valores.append("'");
            } else if (campo.getTipoCampo() == 4) {
                if (Funcoes.verificaData(lista.get(i + 1).toString())) {
                    valores.append("'");
                    valores.append(Funcoes.formataData("MM/dd/yyyy", lista.get(i + 1).toString()));
                    valores.append("'");
                } else {
                    valores.append("null");
                }
            } else if (campo.getTipoCampo() == 5) {
                if (Funcoes.verificaHora(lista.get(i + 1).toString())) {
                    valores.append("'");
                    valores.append(lista.get(i + 1).toString());
                    valores.append("'");
                } else {
                    valores.append("null");
                }
            } else if (campo.getTipoCampo() == 6) {
                if (Funcoes.textoVazio(lista.get(i + 1).toString())) {
                    valores.append("false");
                } else if (lista.get(i + 1).toString().equalsIgnoreCase("S") || lista.get(i + 1).toString().equalsIgnoreCase("TRUE") || lista.get(i + 1).toString().equalsIgnoreCase("SIM")) {
                    valores.append("true");
                } else {
                    valores.append("false");
                }
            }
            if (i < lista.size() - 2) {
                valores.append(", ");
            }
        }
        StringBuilder retorno = new StringBuilder("insert into ");
        retorno.append(tabela);
        retorno.append(" (");
        retorno.append(campos);
        retorno.append(") values (");
        retorno.append(valores);
        retorno.append(")");
        return retorno.toString();
    }

    /**
     * Key fields go to the WHERE clause joined with " and ", and all other fields go to SET joined
     * with ", ". For example, pairs with key codigo = 5 and text field nome = X give "update t set
     * nome = 'X' where codigo = 5".
     */
    private static String montaUpdate(String tabela, ArrayList lista) {
        StringBuilder pk = new StringBuilder();
        StringBuilder valores = new StringBuilder("");
        for (int i = 0; i < lista.size(); i = i + 2) {
            CamposWeb campo = ExportaWeb.CAMPOS.get(lista.get(i));
            // A key field marked getForcarUpdate is written into SET instead of WHERE, so it is
            // changed rather than used to find the row.
            if (campo.getPK() && !campo.getForcarUpdate()) {
                if (pk.length() > 0) {
                    pk.append(" and ");
                }
                pk.append(montaCampoUpdate(campo, lista.get(i + 1).toString()));
            } else {
                if (valores.length() > 0) {
                    valores.append(", ");
                }
                // The same 20-character cut as in montaInsert.
                if (campo.getNomeCampo().equalsIgnoreCase("usr_assinatura") && lista.get(i + 1).toString().length() > 20) {
                    valores.append(montaCampoSet(campo, lista.get(i + 1).toString().substring(0, 20)));
                } else {
                    valores.append(montaCampoSet(campo, lista.get(i + 1).toString()));
                }
            }
        }
        StringBuilder retorno = new StringBuilder("update ");
        retorno.append(tabela);
        retorno.append(" set ");
        retorno.append(valores);
        retorno.append(" where ");
        retorno.append(pk);
        return retorno.toString();
    }

    /**
     * SET values for this numeric type always use " = " and skip the operator handling of
     * montaCampoUpdate, because "campo >= 7" or "campo is null" is not a valid assignment. Such
     * text fails converteNumero, so ">=7" is written as "campo = null".
     */
    private static String montaCampoSet(CamposWeb campo, String valor) {
        if (campo.getTipoCampo() == 2) {
            String numero = converteNumero(valor);
            return campo.getNomeCampo() + " = " + (numero == null ? "null" : numero);
        }
        return montaCampoUpdate(campo, valor);
    }

    /**
     * Uses every key field, including ones marked getForcarUpdate, which montaUpdate moves to SET.
     */
    private static String montaDelete(String tabela, ArrayList lista) {
        StringBuilder pk = new StringBuilder();
        for (int i = 0; i < lista.size(); i = i + 2) {
            CamposWeb campo = ExportaWeb.CAMPOS.get(lista.get(i));
            if (campo.getPK()) {
                if (pk.length() > 0) {
                    pk.append(" and ");
                }
                pk.append(montaCampoUpdate(campo, lista.get(i + 1).toString()));
            }
        }
        StringBuilder retorno = new StringBuilder("delete from ");
        retorno.append(tabela);
        retorno.append(" where ");
        retorno.append(pk);
        return retorno.toString();
    }

    /**
     * The row found by this query only decides between insert, update or nothing in the builders;
     * the selected column is a constant 1.
     */
    private static String montaSelect(String tabela, ArrayList lista) {
        StringBuilder pk = new StringBuilder();
        for (int i = 0; i < lista.size(); i = i + 2) {
            CamposWeb campo = ExportaWeb.CAMPOS.get(lista.get(i));
            if (campo.getPK()) {
                // For requisicao, pac_codigo is left out of the existence test, so a row that
                // matches the other keys counts as existing even if its pac_codigo differs.
                if (tabela.equals("requisicao") && campo.getNomeCampo().equals("pac_codigo")) {
                    pk.append("");
                } else {
                    if (pk.length() > 0) {
                        pk.append(" and ");
                    }
                    pk.append(montaCampoUpdate(campo, lista.get(i + 1).toString()));
                }
            }
        }
        StringBuilder retorno = new StringBuilder("select 1 from ");
        retorno.append(tabela);
        retorno.append(" where ");
        retorno.append(pk);
        return retorno.toString();
    }

    /**
     * Produces one "column operator value" term, used in WHERE clauses and, for non-numeric types,
     * in SET clauses. Literals follow the same type rules as montaInsert. A type code outside 1 to
     * 6 yields just "column = ".
     */
    private static String montaCampoUpdate(CamposWeb campo, String valor) {
        StringBuilder tmp = new StringBuilder();
        tmp.append(campo.getNomeCampo());
        // For numeric fields, "is null", "is not null" and values starting with ">" are written without " = ", so the
        // value itself supplies the operator. For a numeric field, ">=10" gives "campo >= 10" and
        // "is null" gives "campo is null".
        if (campo.getTipoCampo() == 2 && (valor.equalsIgnoreCase("is not null") || valor.equalsIgnoreCase("is null") || valor.trim().startsWith(">"))) {
            tmp.append(" ");
        } else {
            tmp.append(" = ");
        }
        // Numeric text with an operator, such as ">=7", comes back as ">= 7", giving "campo >= 7"
        // after the single space added above.
        if (campo.getTipoCampo() == 2) {
            tmp.append(montaValorNumerico(valor));
        } else if (campo.getTipoCampo() == 3) {
            // Empty text becomes null; anything else is passed through Funcoes.limpaDecimal
            // unquoted.
            tmp.append(Funcoes.textoVazio(valor) ? "null" : Funcoes.limpaDecimal(valor));
        } else if (campo.getTipoCampo() == 1) {
            tmp.append("'");
            tmp.append(StringUtil.textoDB(valor));
            tmp.append("'");
        } else if (campo.getTipoCampo() == 4) {
            if (Funcoes.verificaData(valor)) {
                tmp.append("'");
                tmp.append(Funcoes.formataData("MM/dd/yyyy", valor));
                tmp.append("'");
            } else {
                tmp.append("null");
            }
        } else if (campo.getTipoCampo() == 5) {
            if (Funcoes.verificaHora(valor)) {
                tmp.append("'");
                tmp.append(valor);
                tmp.append("'");
            } else {
                tmp.append("null");
            }
        } else if (campo.getTipoCampo() == 6) {
            if (Funcoes.textoVazio(valor)) {
                tmp.append("false");
            } else if (valor.equalsIgnoreCase("S") || valor.equalsIgnoreCase("TRUE") || valor.equalsIgnoreCase("SIM")) {
                tmp.append("true");
            } else {
                tmp.append("false");
            }
        }
        return tmp.toString();
    }

    /**
     * BigDecimal trims nothing itself, hence the trim. toPlainString writes the value without an
     * exponent, so "1E+3" becomes "1000". A null or unparsable input returns null rather than
     * throwing.
     */
    private static String converteNumero(String valor) {
        if (valor == null) {
            return null;
        }
        try {
            return new BigDecimal(valor.trim()).toPlainString();
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns the right-hand side for a numeric term: "null" for empty text, the null tests
     * unchanged, or an optional operator followed by the normalised number.
     */
    private static String montaValorNumerico(String valor) {
        if (Funcoes.textoVazio(valor)) {
            return "null";
        }
        // Matching ignores case, and these values are returned with their original spelling.
        if (valor.equalsIgnoreCase("is not null") || valor.equalsIgnoreCase("is null")) {
            return valor;
        }
        String operador = "";
        String numero = valor.trim();
        // ">=" must be tested before ">", or ">=7" would lose only the ">" and leave "=7", which
        // does not parse. The remaining text is trimmed by converteNumero, so ">= 7" yields ">=
        // 7". Other prefixes such as "<" are not stripped, so "<5" fails to parse and yields
        // "null".
        if (numero.startsWith(">=")) {
            operador = ">= ";
            numero = numero.substring(2);
        } else if (numero.startsWith(">")) {
            operador = "> ";
            numero = numero.substring(1);
        }
        String convertido = converteNumero(numero);
        return operador + (convertido == null ? "null" : convertido);
    }

    /**
     * filial and codigo are placed into the statement unquoted, so both must be the numeric text
     * read from exportaweb.
     */
    private static void marcaExportado(Statement st, String filial, String codigo) throws SQLException {
        StringBuilder buf = new StringBuilder("update exportaweb set ewe_exportado = true where fil_codigo = ");
        buf.append(filial);
        buf.append(" and ewe_codigo = ");
        buf.append(codigo);
        // Runs on stUpdate from main, keeping the batch ResultSet on stTemporario open.
        Conexao.executeUpdate(filial, st, buf.toString(), true);
    }

    /**
     * Returns the payload as a flat list of element name and text pairs. If parsing fails, the
     * error is reported and the list is returned empty.
     */
    private static ArrayList parseXml(String xml) {
        ArrayList lista = new ArrayList();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Validation is off, so the payload's real root element need not match the my_file
            // declarations. A non-validating parser still reads the internal DTD, which is what
            // makes the entity declarations take effect.
            factory.setValidating(false);
            DocumentBuilder db = factory.newDocumentBuilder();
            // DTD interna que declara as entidades usadas no texto (&exm, &mat, &img e os acentos)
            StringBuilder buf = new StringBuilder();
            // The prolog and DTD are added in front of the payload so that named entities in its
            // text resolve.
            buf.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>");
            buf.append("<!--DTD-->");
            buf.append("<!DOCTYPE my_file [");
            buf.append("<!ELEMENT my_file (text)>");
            buf.append("<!ELEMENT text (#PCDATA)>");
            buf.append("<!--Entity declarations-->");
            buf.append("<!ENTITY exm \"&amp;exm\">");
            buf.append("<!ENTITY mat \"&amp;mat\">");
            buf.append("<!ENTITY img \"&amp;img\">");
            buf.append("<!ENTITY iexcl \"¡\">");
            buf.append("<!ENTITY cent \"¢\">");
            buf.append("<!ENTITY pound \"£\">");
            buf.append("<!ENTITY curren \"¤\">");
            buf.append("<!ENTITY yen \"¥\">");
            buf.append("<!ENTITY brvbar \"¦\">");
            buf.append("<!ENTITY sect \"§\">");
            buf.append("<!ENTITY uml \"¨\">");
            buf.append("<!ENTITY copy \"©\">");
            buf.append("<!ENTITY ordf \"ª\">");
            buf.append("<!ENTITY laquo \"«\">");
            buf.append("<!ENTITY not \"¬\">");
            buf.append("<!ENTITY shy \"\u00ad\">");
            buf.append("<!ENTITY reg \"®\">");
            buf.append("<!ENTITY macr \"¯\">");
            buf.append("<!ENTITY deg \"°\">");
            buf.append("<!ENTITY plusmn \"±\">");
            buf.append("<!ENTITY sup2 \"²\">");
            buf.append("<!ENTITY sup3 \"³\">");
            buf.append("<!ENTITY acute \"´\">");
            buf.append("<!ENTITY micro \"µ\">");
            buf.append("<!ENTITY para \"¶\">");
            buf.append("<!ENTITY middot \"·\">");
            buf.append("<!ENTITY cedil \"¸\">");
            buf.append("<!ENTITY sup1 \"¹\">");
            buf.append("<!ENTITY ordm \"º\">");
            buf.append("<!ENTITY raquo \"»\">");
            buf.append("<!ENTITY frac14 \"¼\">");
            buf.append("<!ENTITY frac12 \"½\">");
            buf.append("<!ENTITY frac34 \"¾\">");
            buf.append("<!ENTITY iquest \"¿\">");
            buf.append("<!ENTITY Agrave \"À\">");
            buf.append("<!ENTITY Aacute \"Á\">");
            buf.append("<!ENTITY Acirc \"Â\">");
            buf.append("<!ENTITY Atilde \"Ã\">");
            buf.append("<!ENTITY Auml \"Ä\">");
            buf.append("<!ENTITY Aring \"Å\">");
            buf.append("<!ENTITY AElig \"Æ\">");
            buf.append("<!ENTITY Ccedil \"Ç\">");
            buf.append("<!ENTITY Egrave \"È\">");
            buf.append("<!ENTITY Eacute \"É\">");
            buf.append("<!ENTITY Ecirc \"Ê\">");
            buf.append("<!ENTITY Euml \"Ë\">");
            buf.append("<!ENTITY Igrave \"Ì\">");
            buf.append("<!ENTITY Iacute \"Í\">");
            buf.append("<!ENTITY Icirc \"Î\">");
            buf.append("<!ENTITY Iuml \"Ï\">");
            buf.append("<!ENTITY ETH \"Ð\">");
            buf.append("<!ENTITY Ntilde \"Ñ\">");
            buf.append("<!ENTITY Ograve \"Ò\">");
            buf.append("<!ENTITY Oacute \"Ó\">");
            buf.append("<!ENTITY Ocirc \"Ô\">");
            buf.append("<!ENTITY Otilde \"Õ\">");
            buf.append("<!ENTITY Ouml \"Ö\">");
            buf.append("<!ENTITY times \"×\">");
            buf.append("<!ENTITY Oslash \"Ø\">");
            buf.append("<!ENTITY Ugrave \"Ù\">");
            buf.append("<!ENTITY Uacute \"Ú\">");
            buf.append("<!ENTITY Ucirc \"Û\">");
            buf.append("<!ENTITY Uuml \"Ü\">");
            buf.append("<!ENTITY Yacute \"Ý\">");
            buf.append("<!ENTITY THORN \"Þ\">");
            buf.append("<!ENTITY szlig \"ß\">");
            buf.append("<!ENTITY agrave \"à\">");
            buf.append("<!ENTITY aacute \"á\">");
            buf.append("<!ENTITY acirc \"â\">");
            buf.append("<!ENTITY atilde \"ã\">");
            buf.append("<!ENTITY auml \"ä\">");
            buf.append("<!ENTITY aring \"å\">");
            buf.append("<!ENTITY aelig \"æ\">");
            buf.append("<!ENTITY ccedil \"ç\">");
            buf.append("<!ENTITY egrave \"è\">");
            buf.append("<!ENTITY eacute \"é\">");
            buf.append("<!ENTITY ecirc \"ê\">");
            buf.append("<!ENTITY euml \"ë\">");
            buf.append("<!ENTITY igrave \"ì\">");
            buf.append("<!ENTITY iacute \"í\">");
            buf.append("<!ENTITY icirc \"î\">");
            buf.append("<!ENTITY iuml \"ï\">");
            buf.append("<!ENTITY eth \"ð\">");
            buf.append("<!ENTITY ntilde \"ñ\">");
            buf.append("<!ENTITY ograve \"ò\">");
            buf.append("<!ENTITY oacute \"ó\">");
            buf.append("<!ENTITY ocirc \"ô\">");
            buf.append("<!ENTITY otilde \"õ\">");
            buf.append("<!ENTITY ouml \"ö\">");
            buf.append("<!ENTITY divide \"÷\">");
            buf.append("<!ENTITY oslash \"ø\">");
            buf.append("<!ENTITY ugrave \"ù\">");
            buf.append("<!ENTITY uacute \"ú\">");
            buf.append("<!ENTITY ucirc \"û\">");
            buf.append("<!ENTITY uuml \"ü\">");
            buf.append("<!ENTITY yacute \"ý\">");
            buf.append("<!ENTITY thorn \"þ\">");
            buf.append("<!ENTITY yuml \"ÿ\">");
            buf.append("]>");

            // The literal sequences &exm=, &mat= and &img= are not valid entity references, so a
            // semicolon is added to each. They then resolve to the declared entities, which expand
            // back to the original text: "a&exm=1" becomes "a&exm;=1" in the input and parses back
            // to "a&exm=1".
            buf.append(xml.replaceAll("&exm=", "&exm;=").replaceAll("&mat=", "&mat;=").replaceAll("&img=", "&img;="));
            // A StringReader is used, so the text is parsed as characters and the utf-8 label in
            // the prolog does not change the decoding.
            Document doc = db.parse(new InputSource(new StringReader(buf.toString())));
            // Each top-level node of the document is passed to trataNodeChild. Only nodes with
            // children contribute, which for the payload means its root element.
            NodeList list = doc.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                trataNodeChild(list.item(i), lista);
            }
        } catch (Exception ex) {
            // Parse errors are reported through ErrorLogger and are not rethrown, so callers build
            // commands from whatever the list holds.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportaWeb (1118)");
        }
        return lista;
    }

    /**
     * Collects only the direct children of the node: each child adds its name and its full text
     * content. For example, <r><a>3</a><b>x</b></r> gives [a, 3, b, x]. Deeper elements are not
     * added separately; their text is merged into the text of their direct parent.
     */
    private static void trataNodeChild(Node node, ArrayList lista) {
        if (!node.hasChildNodes()) {
            return;
        }
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node filho = list.item(i);
            // Name and text are always added together, which keeps the even/odd pairing that
            // montaInsert, montaUpdate, montaDelete and montaSelect rely on.
            lista.add(filho.getNodeName());
            lista.add(filho.getTextContent());
        }
    }
}
