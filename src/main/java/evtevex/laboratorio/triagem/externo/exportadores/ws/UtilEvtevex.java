/*
 * Lists the requisitions and exams of an external lab batch in a print-preview report, and opens a
 * web service client to the support lab once its configuration and access are checked.
 * imprimirRelatorio runs one query over the batch tables. For each row it runs a second query on a
 * separate statement to fetch the support lab's descriptions, adds the row to a grid model and
 * hands the model to a report generator shown in a modal dialog. pegaServidor reads the protocol
 * configuration XML and then checks reachability, server status, client and agreement in that
 * order. The first check that fails reports its message and returns null.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws;

import evtevex.apoio.servidorws.WSCliente;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.laboratorio.util.parsers.evtevex.ws.ImportacaoEvtevex;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

public class UtilEvtevex {

    /**
     * Quotes a value as a SQL string literal by doubling each single quote, so O'Brien becomes
     * 'O''Brien'. Null becomes the bare word null, so a comparison such as "= null" matches no
     * row.
     */
    private static String literal(String valor) {
        return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
    }

    /**
     * Nothing is shown when the batch query returns no rows, because the model, dialog and
     * generator are only built after the first rs.next() succeeds.
     */
    public static void imprimirRelatorio(Statement st, String relatorio, final String numeroLote, final String codigoFilialSelecionada, final String codigoConvenio, final String codigoLabExterno) throws SQLException {
        String FILTRO_CODIGO_LABORATORIO = "codigoLaboratorio";
        String FILTRO_RAZAO_LABORATORIO = "razaoLaboratorio";

        // Column order of the grid model. Most names must equal an alias in the main select below,
        // since they are read with rs.getObject(name). The five support-lab columns and
        // codigoLoteLabApoio are not selected and are computed in the loop instead.
        String[] campos = new String[]{"codigoRequisicao", "nomePaciente",
            "dataNascimentoPaciente", "sexoPaciente", "idadePaciente", "anoMesPaciente",
            "horaRequisicao", "observacaoRequisicao", "codigoRequisicaoApoio", "codigoExame", "descricaoExame",
            "dataRequisicao", "codigoLote", "dataLote", "codigoLoteLabApoio",
            "codigoMaterialColetado", "descricaoMaterialColetado", "abreviaturaMaterialColetado", "codigoFilialRequisicao",
            "codigoExameLaboratorioApoio", "descricaoExameLaboratorioApoio", "codigoMatLaboratorioApoio",
            "descricaoMatLaboratorioApoio"};
        StringBuilder buf = new StringBuilder();
        buf.append("select a.fil_codigo as codigoFilialRequisicao, a.req_codigo as codigoRequisicao, e.rle_codigo as codigoRequisicaoApoio, ");
        buf.append("paciente.pac_nome as nomePaciente, a.req_idade as idadePaciente, a.req_anomes as anoMesPaciente, ");
        buf.append("c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame,  ");
        buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, ");
        buf.append("a.req_obs as observacaoRequisicao, a.req_hora as horaRequisicao, ");
        buf.append("coletado.mco_codigo as codigoMaterialColetado, coletado.mco_descricao as descricaoMaterialColetado, ");
        buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, ");
        buf.append("l.lex_codigo as codigoLote, l.lex_datahora as dataLote, a.req_data as dataRequisicao, f.ele_xmllabexterno ");
        // Rows come from the batch-requisition table. The other tables hang off it, mostly by
        // branch code plus the matching key.
        buf.append("from loteexternorequisicao lote ");
        buf.append("left join loteexterno l on lote.fil_codigo = l.fil_codigo and lote.lex_codigo = l.lex_codigo and lote.lae_codigo = l.lae_codigo ");
        buf.append("left join requisicao a on lote.fil_kodigo = a.fil_codigo and lote.req_codigo = a.req_codigo ");
        buf.append("join loteexternoexamerequisicao b on lote.fil_codigo = b.fil_codigo and lote.lex_codigo = b.lex_codigo and lote.req_codigo = b.req_codigo and lote.lae_codigo = b.lae_codigo and lote.fil_kodigo = b.fil_kodigo ");
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        buf.append("left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        buf.append("left join labexterno on d.fil_codigo = labexterno.fil_codigo and b.lae_codigo = labexterno.lae_codigo ");
        buf.append("left join requisicaolabexterno e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo and labexterno.lae_codigo = e.lae_codigo ");
        buf.append("left join examematcoletalabexterno f on a.fil_codigo = f.fil_codigo and d.exa_codigo = f.exa_codigo and d.mco_codigo = f.mco_codigo and b.lae_codigo = f.lae_codigo ");
        // The batch table is filtered by the default branch from Variaveis, not by
        // codigoFilialSelecionada, which is only used in the per-row lookup.
        buf.append("where lote.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and lote.lex_codigo = ").append(literal(numeroLote));
        buf.append(" and lote.lae_codigo = ").append(literal(codigoLabExterno));
        // Because requisicao is left joined, this test also drops batch rows with no matching
        // requisition, since req_excluida would be null there.
        buf.append(" and a.req_excluida = false ");
        // Keeps only exams whose mapping XML for this external lab is present, because the loop
        // reads the support lab's codes from that XML.
        buf.append(" and f.ele_xmllabexterno is not null and f.ele_xmllabexterno <> '' ");
        buf.append(" order by a.fil_codigo, a.req_codigo");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            ModeloGridTable modelo = new ModeloGridTable(campos);
            // A second statement is needed because running another query on st would close rs
            // while it is still being iterated.
            Statement st2 = Conexao.getStatement();
            do {
                Object[] o = new Object[campos.length];
                String xml = rs.getString("ele_xmllabexterno");
                // Support lab exam and material codes are taken from the mapping XML under the
                // keys codigoExame and codigoMaterial.
                String codigoExameApoio = StringUtil.getValor(xml, "codigoExame");
                String codigoMaterialApoio = StringUtil.getValor(xml, "codigoMaterial");
                // Empty by default, so a row with no mapping match still shows, with blank
                // description columns.
                String descMatApoio = "";
                String descExameApoio = "";
                // Clears the buffer that held the main query so it can be reused for this row's
                // lookup.
                buf.setLength(0);
                buf.append("select a.emc_descricaomaterial, b.exa_descricao from examematcoletajalis a");
                buf.append(" left join examesjalis b on a.fil_codigo = b.fil_codigo");
                buf.append(" and a.lae_codigo = b.lae_codigo and a.exa_codigo = b.exa_codigo");
                buf.append(" where a.fil_codigo = ").append(literal(codigoFilialSelecionada));
                buf.append(" and a.lae_codigo = ").append(literal(codigoLabExterno));
                // aspas simples duplicadas para nao quebrar o literal SQL
                buf.append(" and a.exa_codigo = '").append(codigoExameApoio == null ? null : codigoExameApoio.replace("'", "''")).append("'");
                buf.append(" and a.mco_codigo = ").append(literal(codigoMaterialApoio));
                ResultSet rs2 = st2.executeQuery(buf.toString());
                // Only the first matching row is used; any further matches are ignored.
                if (rs2.next()) {
                    descMatApoio = rs2.getString("emc_descricaomaterial");
                    descExameApoio = rs2.getString("exa_descricao");
                }
                for (int i = 0; i < campos.length; i++) {
                    if (campos[i].equalsIgnoreCase("codigoLoteLabApoio")) {
                        // Batch code for the support lab: branch, agreement and batch number, each
                        // passed through Funcoes.preencheZero with widths 2, 4 and 6, then joined
                        // in that order.
                        o[i] = Funcoes.preencheZero(codigoFilialSelecionada, 2) + Funcoes.preencheZero(codigoConvenio, 4) + Funcoes.preencheZero(numeroLote, 6);
                    } else if (campos[i].equalsIgnoreCase("codigoExameLaboratorioApoio")) {
                        o[i] = codigoExameApoio;
                    } else if (campos[i].equalsIgnoreCase("descricaoExameLaboratorioApoio")) {
                        o[i] = descExameApoio;
                    } else if (campos[i].equalsIgnoreCase("codigoMatLaboratorioApoio")) {
                        o[i] = codigoMaterialApoio;
                    } else if (campos[i].equalsIgnoreCase("descricaoMatLaboratorioApoio")) {
                        o[i] = descMatApoio;
                    } else if (campos[i].equalsIgnoreCase("anoMesPaciente")) {
                        // Age unit and sex are converted through Tipos instead of being shown as
                        // the raw database value.
                        o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                    } else if (campos[i].equalsIgnoreCase("sexoPaciente")) {
                        o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                    } else {
                        // Remaining columns are copied from the result set as returned by the
                        // driver.
                        o[i] = rs.getObject(campos[i]);
                    }
                }
                modelo.addLine(o);
            } while (rs.next());
            // Only st2, created here, is closed here; st and rs come from the caller's statement.
            Conexao.fecharStatement(st2);

            // A modal dialog on the main window hosts the report preview, so setVisible below
            // blocks until it is disposed.
            final JDialog dialogo = new JDialog(Laboratorio.getInstancia());
            dialogo.setSize(new Dimension(750, 600));
            dialogo.getContentPane().setLayout(new BorderLayout());
            dialogo.setModal(true);
            // The printer comes from the local parameter impressoraRelatorio.
            Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
            gerador.setPreVisualizar(true);
            gerador.setPai(dialogo.getContentPane());
            gerador.setCopias(2);
            // Closing from the generator disposes the dialog, which releases the blocking
            // setVisible call.
            gerador.setAcaoFechar(new Runnable() {
                public void run() {
                    dialogo.dispose();
                }
            });
            gerador.setZoomPreVisualizar(0.5f);
            // Report variables: the laboratory code slot receives the agreement code, and the name
            // slot is left empty.
            Map<String, Object> var = new HashMap<>();
            var.put(FILTRO_CODIGO_LABORATORIO, codigoConvenio);
            var.put(FILTRO_RAZAO_LABORATORIO, "");
            // The report is rendered into the dialog before it is shown, so the preview is already
            // in place when the modal call blocks.
            gerador.executar(relatorio, modelo, var);
            ScreenUtil.centralizar(dialogo);
            dialogo.setVisible(true);
        }
    }

    /**
     * Returns a connected client, or null after reporting why not. Exceptions from the
     * configuration read or the checks propagate to the caller. Each failure message goes to
     * retorno under the source Evtevex when isColetaWeb is true, and to an error dialog otherwise.
     */
    public static WSCliente pegaServidor(Statement st, int laeCodigo, boolean isColetaWeb, RetornoImpressaoEtiquetas retorno, String filial) throws Exception {
        // The configuration XML is looked up by external lab code and branch.
        String xml = UtilExportadores.getXMLConfiguracaoProtocolo(st, laeCodigo, filial);
        // An empty or missing configuration skips every check and goes straight to the final
        // message.
        if (!Funcoes.textoVazio(xml)) {
            Registro registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(xml);
            // The port is parsed with Integer.parseInt, so a non-numeric portaServidor throws
            // NumberFormatException instead of producing a message.
            if (!Funcoes.testaConexaoWeb(registro.getString("servidorRMI"), Integer.parseInt(registro.getString("portaServidor")))) {
                final String texto = "Conexão com a web não encontrada";
                if (isColetaWeb) {
                    UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_ERRO);
                }
                return null;
            }
            // The client uses the same host and port that the reachability test just checked.
            WSCliente ws = new WSCliente(registro.getString("servidorRMI"), Integer.parseInt(registro.getString("portaServidor")));
            if (!ws.isServidorOk()) {
                final String texto = "O servidor remoto não está ativado, tente novamente mais tarde";
                if (isColetaWeb) {
                    UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_ERRO);
                }
                return null;
            }
            // Authentication uses the branch and client code stored in the configuration, not the
            // filial argument.
            if (!ImportacaoEvtevex.validaCliente(ws, registro.getString("filialSelecionada"), registro.getString("codigoCliente"))) {
                final String texto = "O servidor remoto não autenticou sua conexão.\nEntre em contato com o laboratório de apoio.";
                if (isColetaWeb) {
                    UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_ERRO);
                }
                return null;
            }
            // Agreement authorization is checked only after the client has been accepted.
            if (!ImportacaoEvtevex.validaConvenio(ws, registro.getString("filialSelecionada"), registro.getString("codigoConvenio"))) {
                final String texto = "O convênio informado não está autorizado a receber dados do servidor de apoio.\nEntre em contato com o laboratório de apoio.";
                if (isColetaWeb) {
                    UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_ERRO);
                }
                return null;
            }
            // Reached only when all four checks pass.
            return ws;
        } else {
            final String texto = "Configuração do servidor não localizada";
            if (isColetaWeb) {
                UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_ERRO);
            }
        }
        // Reached only when the configuration is missing, after its message has been reported.
        return null;
    }
}
