/*
 * Exports a batch of lab requisitions to the external Rede lab as a pipe-separated text file and
 * builds the matching label rows for thermal printing. exportarExames drives the flow.
 * carregarEtiquetas first loads the stored label codes into each exam Registro. On desktop,
 * preencherEtiquetas lets the user confirm or enter labels and saves them. gerarArquivo then
 * builds the text through linha and linhaExame, and the file is saved through a chooser or
 * returned for web collection. Finally emitirEtiquetasRede reads the batch back from the database
 * into the static etiquetas table, which is printed and then cleared.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.dao.triagem.externo.exportadores.ExportacaoParaRedeWSDao;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
import evtevex.relatorio.Gerador;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Exporta o lote para o Lab. Rede (Titan) em arquivo TXT separado por "|": um registro "1" de
 * cabeçalho, um "2" por requisição (paciente) e um "3" por exame, com os mesmos dados que a
 * versão web service envia. As etiquetas Rede ficam em exr_codetiquetaoffline e voltam no arquivo
 * de resultado, onde a importação localiza os exames por elas.
 */
public class ExportacaoParaRede extends IntegracaoLabExterno implements Exportador {

    /**
     * Used both as the field delimiter in the file and as the joiner in the grouping key of
     * emitirEtiquetasRede; linha turns it into a space inside values, so a value can never split a
     * field.
     */
    public static final String SEPARADOR = "|";

    /**
     * Etiquetas do último lote emitido. Os nomes das colunas são os campos do modelo de etiqueta
     * (ConfiguradorProtocoloRede); quem imprime limpa a tabela.
     */
    public static ModeloGridTable etiquetas = new ModeloGridTable(new String[]{"requisicao", "nomePaciente", "material", "examesRede", "codEtiquetaRede"});

    /**
     * Queried once per requisition by gerarArquivo for the medication list and the SUS card number
     * of the record "2" line.
     */
    private final ExportacaoParaRedeWSDao dao = new ExportacaoParaRedeWSDao();

    @Override
    public String getTagCodigo() {
        return "laboratorio";
    }

    @Override
    public RetornoImpressaoEtiquetas exportarExames(String codLabExterno, String numeroLote, String configuracaoLabExterno, boolean reenvio, List<Registro> requisicoes, int colunaOrdenacao, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
        // Every early exit and the exception path set imprimiu to false; only a fully completed
        // export reaches setImprimiu(true).
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        try {
            // Must run before preencherEtiquetas and gerarArquivo, because both read
            // exr_codetiquetaoffline from the exam Registro; without it they would see whatever
            // the Registro held beforehand.
            for (Registro requisicao : requisicoes) {
                carregarEtiquetas(requisicao, st);
            }

            // a tela de etiquetas não existe na coleta web: vão as etiquetas já gravadas
            if (!isColetaWeb && !preencherEtiquetas(codLabExterno, configuracaoLabExterno, requisicoes, reenvio, st)) {
                retorno.setImprimiu(false);
                return retorno;
            }

            // Built from the in-memory Registros, so labels typed in the screen show up in the
            // file, since preencherEtiquetas writes them back into each exam.
            String conteudo = gerarArquivo(numeroLote, configuracaoLabExterno, requisicoes, digitosTuboFilial, digitosTuboRequisicao, st);
            // File name is the configured empresa value followed by the batch number passed
            // through preencheZero with width 7, plus the .txt extension.
            String nomeArquivo = StringUtil.getValor(configuracaoLabExterno, "empresa") + Funcoes.preencheZero(numeroLote, 7) + ".txt";

            if (isColetaWeb) {
                // In web collection nothing is written to disk; the name, content and extension go
                // back in retorno for the caller to deliver.
                retorno.setNomeArquivoLote(nomeArquivo);
                retorno.setXmlLote(conteudo);
                retorno.setExtensaoArquivo("txt");
            } else {
                // The informational text is passed only on a first send; on a resend the chooser
                // gets null instead.
                JFileChooser chooser = ComponenteFactory.novoJFileChooser(null, Variaveis.ultimoDiretorioDialogo != null ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath() : null,
                        reenvio ? null : "Lote já foi criado se necessitar gerar o arquivo utilize a opção de reenvio de lote!");
                chooser.setApproveButtonText("Salvar");
                // Removing the accept-all filter leaves the txt filter set below as the only
                // choice.
                chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
                chooser.setSelectedFile(new File(nomeArquivo));
                chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação Lab. Rede (*.txt)", "txt"));
                // A cancelled chooser ends the export without a file, but label codes already
                // written by preencherEtiquetas stay in examerequisicao.
                if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                    retorno.setImprimiu(false);
                    return retorno;
                }
                // A failed write shows a warning with the chosen path and reports the export as
                // not done.
                if (!StringUtil.escreverArquivoTexto(chooser.getSelectedFile().getPath(), conteudo)) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível gravar o arquivo " + chooser.getSelectedFile().getPath(), Funcoes.MENSAGEM_AVISO);
                    retorno.setImprimiu(false);
                    return retorno;
                }
            }

            // etiquetas do lote
            emitirEtiquetasRede(codLabExterno, numeroLote, configuracaoLabExterno, st, digitosTuboFilial, digitosTuboRequisicao);
            // With no labelled exam the table is empty; no label map is set and the export still
            // reports success.
            if (etiquetas.getRowCount() > 0) {
                ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressoras.getImpressoraEtqColeta()), isColetaWeb);
                termica.setDados(etiquetas);
                List<byte[]> etq = new ArrayList<>();
                // The thermal output for all label rows is a single byte array, stored as the only
                // element of the list.
                etq.add(termica.imprimir(StringUtil.getValor(configuracaoLabExterno, "modeloEtiqueta"), st, isColetaWeb, arquivar, anular));
                // Cleared right after printing because the table is static and shared with every
                // later call.
                etiquetas.clear();
                Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
                // mesma chave da reimpressão (ReimprimirRelatorioEtiquetaRede)
                etiquetasLab.put("redews", etq);
                retorno.setEtiquetasLabExterno(etiquetasLab);
            }

            retorno.setImprimiu(true);
            return retorno;
        } catch (Exception e) {
            if (isColetaWeb) {
                UtilExportadores.adicionarMensagemRetorno("Não foi possível criar o lote solicitado.<br>" + e.getMessage(), Protocolo.Rede.getDescricao(), retorno);
            } else {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaRede");
            }
        }
        retorno.setImprimiu(false);
        return retorno;
    }

    /**
     * Lê as etiquetas Rede já gravadas nos exames da requisição.
     */
    private void carregarEtiquetas(Registro requisicao, Statement st) throws SQLException {
        // One prepared statement serves every exam of the requisition; all four parameters are
        // reset on each pass.
        PreparedStatement ps = st.getConnection().prepareStatement("select exr_codetiquetaoffline from examerequisicao where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and mco_codigo = ?");
        try {
            for (Registro exame : (List<Registro>) requisicao.getValor("listaexames")) {
                ps.setInt(1, requisicao.getInt("fil_codigo"));
                ps.setInt(2, requisicao.getInt("req_codigo"));
                ps.setString(3, exame.getString("exa_codigo"));
                ps.setInt(4, exame.getInt("mco_codigo"));
                ResultSet rs = ps.executeQuery();
                // When no row matches, the exam gets an empty string, which later counts as an
                // exam without a label.
                exame.setValor("exr_codetiquetaoffline", rs.next() ? StringUtil.notNull(rs.getString("exr_codetiquetaoffline")) : "");
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Abre a tela de etiquetas por requisição e grava o que foi informado em
     * exr_codetiquetaoffline. Com faixa, as etiquetas vêm preenchidas e a última faixa usada vai
     * para a configuração do laboratório. Retorna false se o usuário cancelar.
     */
    private boolean preencherEtiquetas(String codLabExterno, String configuracaoLabExterno, List<Registro> requisicoes, boolean reenvio, Statement st) throws Exception {
        // Only the exact text "true" turns ranges on; any other value, including a missing key,
        // leaves them off.
        boolean utilizaFaixa = StringUtil.getValor(configuracaoLabExterno, "utilizaFaixa").equals("true");
        // Local copy of the configuration; its ultimaFaixa is advanced after each requisition so
        // the next screen continues the numbering where the previous one stopped.
        StringBuilder configuracao = new StringBuilder(configuracaoLabExterno);
        int ultimaFaixa = StringUtil.getInt(configuracaoLabExterno, "ultimaFaixa");
        int faixaInicial = StringUtil.getInt(configuracaoLabExterno, "faixaInicial");
        int faixaFinal = StringUtil.getInt(configuracaoLabExterno, "faixaFinal");
        boolean faixaAlterada = false;

        for (Registro requisicao : requisicoes) {
            List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
            // no reenvio, requisição com todos os exames etiquetados não abre a tela
            if (reenvio && exames.stream().noneMatch(e -> Funcoes.textoVazio(e.getString("exr_codetiquetaoffline")))) {
                continue;
            }
            EtiquetasExameRede tela = new EtiquetasExameRede(Laboratorio.getInstancia(), requisicao, configuracao.toString());
            for (Registro exame : exames) {
                // The last argument is true when the exam already carries a label code.
                tela.adicionarExames(exame.getString("exa_codigo"), ExameUtil.getDadosMaterial(requisicao.getString("fil_codigo"), exame.getInt("mco_codigo")),
                        exame.getString("exa_descricao"), exame.getString("exr_codetiquetaoffline"), !Funcoes.textoVazio(exame.getString("exr_codetiquetaoffline")));
            }
            // The value returned by preencheFaixa is kept for the wrap-around case below; without
            // ranges it is 0 and never used.
            int faixaPreenchida = utilizaFaixa ? tela.preencheFaixa(ultimaFaixa, faixaInicial, faixaFinal) : 0;
            tela.setVisible(true);
            // Cancelling any requisition aborts the whole export with false; label updates already
            // executed for earlier requisitions remain in the database.
            if (!tela.isOK()) {
                tela.dispose();
                return false;
            }
            if (utilizaFaixa) {
                // passa do fim da faixa só quando a numeração voltou ao início; então vale o número após a volta
                ultimaFaixa = tela.getUltimaFaixaUltilizada() > faixaFinal ? faixaPreenchida : tela.getUltimaFaixaUltilizada();
                StringUtil.setValor(configuracao, "ultimaFaixa", String.valueOf(ultimaFaixa));
                faixaAlterada = true;
            }
            for (Registro exame : exames) {
                // The material is resolved again so the exam can be located in the screen by both
                // exam code and material, the same pair used when it was added.
                DadosMaterial material = ExameUtil.getDadosMaterial(requisicao.getString("fil_codigo"), exame.getInt("mco_codigo"));
                String etiqueta = tela.getEtiqueta(tela.localizaExame(exame.getString("exa_codigo"), material));
                // Text values go through textoDBEscape, while integer keys are appended directly.
                StringBuilder sql = new StringBuilder("update examerequisicao set exr_codetiquetaoffline = ").append(StringUtil.textoDBEscape(etiqueta));
                sql.append(" where fil_codigo = ").append(requisicao.getInt("fil_codigo"));
                sql.append(" and req_codigo = ").append(requisicao.getInt("req_codigo"));
                sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString("exa_codigo")));
                sql.append(" and mco_codigo = ").append(exame.getInt("mco_codigo"));
                // Runs against the requisition's own filial.
                Conexao.executeUpdate(requisicao.getString("fil_codigo"), st, sql.toString());
                // Written back so gerarArquivo and later steps use the label just saved, not the
                // one loaded earlier.
                exame.setValor("exr_codetiquetaoffline", etiqueta);
            }
            tela.dispose();
        }

        // The database configuration is updated once, after all requisitions, and only if at least
        // one range screen was confirmed.
        if (faixaAlterada) {
            atualizarUltimaFaixa(codLabExterno, ultimaFaixa, st);
        }
        return true;
    }

    /**
     * Grava a última faixa na configuração do banco; salvarConfiguracao mantém esse valor.
     */
    private void atualizarUltimaFaixa(String codLabExterno, int ultimaFaixa, Statement st) throws SQLException {
        // Reloads the stored configuration through atualizaConfiguracao for the default filial and
        // replaces only the ultimaFaixa key, so every other key keeps its stored value.
        StringBuilder configuracao = new StringBuilder(atualizaConfiguracao(codLabExterno, st, Variaveis.filialPadrao));
        StringUtil.setValor(configuracao, "ultimaFaixa", String.valueOf(ultimaFaixa));
        StringBuilder sql = new StringBuilder("update labexterno set lae_configuracao = ").append(StringUtil.textoDBEscape(configuracao.toString()));
        // A non-numeric filialPadrao or codLabExterno throws NumberFormatException, which reaches
        // the catch in exportarExames.
        sql.append(" where fil_codigo = ").append(Integer.parseInt(Variaveis.filialPadrao));
        sql.append(" and lae_codigo = ").append(Integer.parseInt(codLabExterno));
        Conexao.executeUpdate(Variaveis.filialPadrao, st, sql.toString());
    }

    private String gerarArquivo(String numeroLote, String configuracaoLabExterno, List<Registro> requisicoes, int digitosTuboFilial, int digitosTuboRequisicao, Statement st) throws ParseException {
        StringBuilder arquivo = new StringBuilder();
        // Record "1" holds empresa, laboratorio, the batch number and the current date and time as
        // dd/MM/yyyy HH:mm:ss.
        linha(arquivo, "1", StringUtil.getValor(configuracaoLabExterno, "empresa"), StringUtil.getValor(configuracaoLabExterno, "laboratorio"),
                numeroLote, Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));

        for (Registro requisicao : requisicoes) {
            // The service order is the padded filial code followed directly by the padded
            // requisition code, with no separator.
            String ordemServico = Funcoes.preencheZero(requisicao.getString("fil_codigo"), digitosTuboFilial) + Funcoes.preencheZero(requisicao.getString("req_codigo"), digitosTuboRequisicao);
            List<MedicamentoVO> medicamentos = dao.pesquisarMedicamentosPorRequisicao(requisicao.getString("req_codigo"), requisicao.getString("fil_codigo"), st);
            List<String> descricoes = new ArrayList<>();
            for (MedicamentoVO m : medicamentos) {
                descricoes.add(m.getDescricao());
            }
            // Record "2" fields in order: patient code, service order, name, sex, birth date,
            // height, weight, last menstrual date, SUS card and medication descriptions joined by
            // ", ".
            linha(arquivo, "2", requisicao.getString("pac_codigo"), ordemServico, requisicao.getString("pac_nome"), requisicao.getString("pac_sexo"),
                    Funcoes.formataData("dd/MM/yyyy", requisicao.getDate("pac_datanasc")), requisicao.getString("req_altura"), requisicao.getString("req_peso"),
                    Funcoes.formataData("dd/MM/yyyy", requisicao.getDate("req_dum")),
                    dao.pesquisarCartaoSUS(requisicao.getString("fil_codigo"), requisicao.getString("req_codigo"), st),
                    StringUtil.implode(descricoes, ", "));

            for (Registro exame : (List<Registro>) requisicao.getValor("listaexames")) {
                // exame desmembrado vai como cada um dos seus exames, com a etiqueta do exame pai
                List<Registro> desmembrados = (List<Registro>) exame.getValor("listaexames");
                // A null or empty inner list means the exam is not split, so it is written as
                // itself with its own label.
                if (desmembrados != null && !desmembrados.isEmpty()) {
                    for (Registro desmembrado : desmembrados) {
                        // The parent exam is passed as exameRequisicao, so label, urgency and
                        // material date come from it while codes come from the split exam.
                        linhaExame(arquivo, requisicao, desmembrado, exame);
                    }
                } else {
                    linhaExame(arquivo, requisicao, exame, exame);
                }
            }
        }
        return arquivo.toString();
    }

    private void linhaExame(StringBuilder arquivo, Registro requisicao, Registro exame, Registro exameRequisicao) throws ParseException {
        // Holds the Rede code and description read with StringUtil.getValor.
        String configuracaoExameRede = exame.getString("ele_xmllabexterno");
        // Record "3" urgency is "2" for an urgent exam and "0" otherwise; doctor name, CRM,
        // council and state come from the requisition.
        linha(arquivo, "3", requisicao.getString("pac_codigo"), StringUtil.getValor(configuracaoExameRede, "codigo"),
                exameRequisicao.getString("exr_codetiquetaoffline"), StringUtil.getValor(configuracaoExameRede, "descricao"),
                exame.getString("exa_codigo"), exame.getString("mco_codigo"), exameRequisicao.getBoolean("exr_urgente") ? "2" : "0",
                Funcoes.formataData("dd/MM/yyyy HH:mm", exameRequisicao.getDate("exr_datamaterial")),
                requisicao.getString("med_nome"), requisicao.getString("med_crm"), requisicao.getString("med_conselho"), requisicao.getString("med_uf"));
    }

    /**
     * Um registro por linha; o separador e quebras de linha dos valores viram espaço.
     */
    private static void linha(StringBuilder arquivo, String... campos) {
        // The separator goes only between fields, never after the last, and each record ends with
        // CRLF; for example fields "3", "x|y" and " z\n" become 3|x y|z, because the newline turns
        // into a space and trim removes the edges.
        for (int i = 0; i < campos.length; i++) {
            if (i > 0) {
                arquivo.append(SEPARADOR);
            }
            arquivo.append(StringUtil.notNull(campos[i]).replace(SEPARADOR, " ").replace("\r", " ").replace("\n", " ").trim());
        }
        arquivo.append("\r\n");
    }

    /**
     * Monta em etiquetas uma linha por etiqueta Rede dos exames do lote, com os códigos Rede dos
     * exames que ela reúne.
     */
    public static void emitirEtiquetasRede(String codLabExterno, String numeroLote, String configuracaoLabExterno, Statement st, int digitosTuboFilial, int digitosTuboRequisicao) throws SQLException {
        // Cleared first so rows from a previous call never mix with this batch.
        etiquetas.clear();
        StringBuilder sql = new StringBuilder("select a.fil_kodigo, a.req_codigo, p.pac_nome, m.mco_descricao, e.exr_codetiquetaoffline, g.ele_xmllabexterno ");
        sql.append("from loteexternoexamerequisicao a ");
        sql.append("join examerequisicao e on a.fil_kodigo = e.fil_codigo and a.req_codigo = e.req_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
        sql.append("join requisicao r on e.fil_codigo = r.fil_codigo and e.req_codigo = r.req_codigo ");
        sql.append("join paciente p on r.fil_codigo = p.fil_codigo and r.pac_codigo = p.pac_codigo ");
        sql.append("left join materialcoleta m on e.fil_codigo = m.fil_codigo and e.mco_codigo = m.mco_codigo ");
        sql.append("left join examematcoletalabexterno g on e.fil_codigo = g.fil_codigo and e.exa_codigo = g.exa_codigo and e.mco_codigo = g.mco_codigo and g.lae_codigo = a.lae_codigo ");
        // The batch is filtered by the default filial, lab and batch number, while the
        // requisition's filial comes from a.fil_kodigo.
        sql.append("where a.fil_codigo = ? and a.lae_codigo = ? and a.lex_codigo = ? ");
        sql.append("and a.ler_datahoraestorno is null and e.exr_excluido = false and coalesce(e.exr_codetiquetaoffline, '') <> '' ");
        // The ordering places rows with the same requisition and label next to each other, which
        // the single-pass grouping below depends on.
        sql.append("order by a.fil_kodigo, a.req_codigo, e.exr_codetiquetaoffline");

        PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
        try {
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            // Both codes are trimmed before parsing; non-numeric text throws
            // NumberFormatException.
            ps.setInt(2, Integer.parseInt(codLabExterno.trim()));
            ps.setLong(3, Long.parseLong(numeroLote.trim()));
            ResultSet rs = ps.executeQuery();
            String chaveAnterior = null;
            List<String> examesRede = new ArrayList<>();
            Object[] linha = null;
            while (rs.next()) {
                String requisicao = Funcoes.preencheZero(rs.getString("fil_kodigo"), digitosTuboFilial) + Funcoes.preencheZero(rs.getString("req_codigo"), digitosTuboRequisicao);
                String etiqueta = rs.getString("exr_codetiquetaoffline");
                // For example requisition "01000123" with label "E55" gives the key 01000123|E55;
                // one label row is produced per distinct key.
                String chave = requisicao + SEPARADOR + etiqueta;
                // A new key flushes the previous group with its collected codes before a new row
                // starts.
                if (!chave.equals(chaveAnterior)) {
                    if (linha != null) {
                        linha[3] = StringUtil.implode(examesRede, ", ");
                        etiquetas.addLine(linha);
                    }
                    // Patient name and material description come from the first row of the group;
                    // index 3 is filled with the joined codes when the group is flushed.
                    linha = new Object[]{requisicao, rs.getString("pac_nome"), rs.getString("mco_descricao"), "", etiqueta};
                    examesRede.clear();
                    chaveAnterior = chave;
                }
                String codigoRede = StringUtil.getValor(rs.getString("ele_xmllabexterno"), "codigo");
                // Empty codes, as when the left join finds no mapping, and repeated codes are
                // skipped; rows with codes X, X and empty under one label yield just X.
                if (!Funcoes.textoVazio(codigoRede) && !examesRede.contains(codigoRede)) {
                    examesRede.add(codigoRede);
                }
            }
            // Flushes the last group, which the loop never reaches; with no rows at all the table
            // stays empty.
            if (linha != null) {
                linha[3] = StringUtil.implode(examesRede, ", ");
                etiquetas.addLine(linha);
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Builds the batch situation report; web collection gets it as PDF bytes, while desktop shows
     * a modal preview and receives an empty array, as does a report without rows.
     */
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb, String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao, Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) throws Exception {
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();
        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)}, new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao, requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
        if (modelo.getRowCount() > 0) {
            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();
            variaveis.put("filtroLote", numeroLote);
            String xmlRelatorio = rel.getXMLRelatorio(st);
            if (isColetaWeb) {
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            }
            JDialog dialogo = new JDialog(Laboratorio.getInstancia(), "Relatório de lote enviado");
            dialogo.setModal(true);
            dialogo.setSize(new Dimension(750, 600));
            dialogo.setLayout(new BorderLayout());
            gerador.setPai(dialogo.getContentPane());
            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(0.5f);
            // Closing the preview disposes the dialog, which ends the modal wait in setVisible
            // below.
            gerador.setAcaoFechar(dialogo::dispose);
            gerador.executar(xmlRelatorio, modelo, variaveis);
            ScreenUtil.centralizar(dialogo);
            dialogo.setVisible(true);
        }
        return new byte[0];
    }

    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno labExterno, Statement st, String filial) {
        try {
            PreparedStatement ps = st.getConnection().prepareStatement("select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = ? and fil_codigo = ?");
            try {
                ps.setInt(1, Integer.parseInt(labExterno.codigoLab));
                ps.setInt(2, Integer.parseInt(filial));
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return rs.getInt("codigo");
                }
            } finally {
                ps.close();
            }
        } catch (SQLException | NumberFormatException e) {
        }
        return 0;
    }
}
