/*
 * Builds the lot export for an external lab as a fixed-width text file, and shows or renders the
 * report of a sent lot. exportarExames first loads doctor, urgency, material and label data into
 * each requisition Registro. It then checks the remaining CIP range, stores a new CIP per
 * requisition, and optionally collects exam labels through a dialog. Finally it writes one header
 * record, then per requisition a patient record, medication records and exam records, then a
 * trailer. The static SQL field is overwritten by most queries, and the label dialog can cancel
 * the export before the file is built.
 */
package evtevex.laboratorio.triagem.externo.exportadores.sf;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.sf.ConfiguracaoProtocoloSFranco;
import evtevex.laboratorio.util.parsers.sf.ExameSFranco;
import evtevex.relatorio.Gerador;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Exporter whose export methods read and write the requisicao, examerequisicao,
 * requisicaolabexterno and loteexterno tables through the Statements they receive or open. The
 * record builders append to one ArquivoSFranco in call order.
 */
public class ExportacaoParaSFranco extends IntegracaoLabExterno implements Exportador {

    /**
     * Holds the text of the most recent query built by the export, lookup, label and medication
     * methods; being static, it is shared by every instance and overwritten on each query.
     */
    static String SQL;

    public ExportacaoParaSFranco() {
    }
    
    @Override
    public String getTagCodigo() {
        return "codigo";
    }

    // <editor-fold defaultstate="collapsed" desc=" Exportacao ">
    // O parametro st3 não é utilizado.
    @Override
    public RetornoImpressaoEtiquetas exportarExames(
            final String codLabExterno, final String numeroLote, final String confLabExterno, final boolean reenvio,
            final List<Registro> requisicoes,
            final int colunaOrdenacao, final boolean isColetaWeb,
            final int agruparInterface, final Statement st, final Statement st2, final Statement st3,
            final String variaveisLogin, final boolean agruparGuiasInterface,
            final String imprimirEtiquetaTriagemSemMaterial,
            final boolean imprimirEtiquetaColetaSemMaterial, final boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
            final boolean agruparEtqPorQtde,
            final String tipoExportacaoInterface,
            final int digitosTuboFilial, final int digitosTuboRequisicao, final int digitosTuboTubo,
            final boolean tuboPrimario, final boolean utilizarCapacidadeTuboPrimario,
            final String tipoIntegracao, final String tamanhoNomeImpressora, final String[] impressorasLocais, ImpressorasLabExterno impressoras,
            final String tipoEtiquetaSoroteca, final Callable<Boolean> arquivar, final Callable<Boolean> anular,
            LaboratorioExterno labExterno, boolean agruparMultiguia, String filialPadrao, Statement stEstorno) {
        
        // Parsed from the configuration text of the external lab; it supplies the CIP range, the
        // lab's own code used in the file name and header, and whether labels must be collected.
        ConfiguracaoProtocoloSFranco configLabExterno = new ConfiguracaoProtocoloSFranco(confLabExterno);
        // Kept as a BigInteger so it can be compared directly with the remaining CIP count, which
        // the configuration returns as a BigInteger.
        BigInteger qtRequisicoes = BigInteger.valueOf(requisicoes.size());
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

        try {
            // adiciona as informacoes basicas
            for (Registro reg : requisicoes) {
                // Must run before everything else: the label dialog, the urgency flag and the
                // patient, medication and exam records all read the values this step puts into
                // each Registro.
                recuperaInformacoes(st, reg);
            }

            // verifica se eh possivel enviar esse lote
            if (qtRequisicoes.compareTo(configLabExterno.getQtCipRestante()) > 0) {
                // Checked before any CIP is generated or stored, so a rejected lot changes
                // nothing; for example, 30 requisitions against 25 remaining codes gives compareTo
                // > 0 and the export stops with imprimiu false.
                String aviso = "Quantidade insuficiente de códigos CIP na faixa configurada.\n"
                        + "Entre em contato com o laboratório Sérgio Franco solicitando uma nova faixa.\n"
                        + "Em seguida, configure essa faixa no sistema Evtevex acessando 'Cadastros/Exames/Lab. Externo'.";
                Funcoes.mensagem(Laboratorio.getInstancia(), aviso, Funcoes.MENSAGEM_ERRO);
                retorno.setImprimiu(false);
                return retorno;
            }

            // Adicionar codigo CIP a requisicoes
            adicionaCIP(configLabExterno, requisicoes, codLabExterno);
            // The lot timestamp is read once and used both in the file name and in the header
            // record, so both carry the same value; the query is limited to the default branch.
            SQL = "select lex_datahora from loteexterno"
                    + " where fil_codigo = " + Variaveis.filialPadrao
                    + " and lex_codigo = ?"
                    + " and lae_codigo = ?";
            PreparedStatement psLote = st.getConnection().prepareStatement(SQL);
            psLote.setInt(1, Integer.parseInt(numeroLote));
            psLote.setInt(2, Integer.parseInt(codLabExterno));
            ResultSet res = psLote.executeQuery();
            // Only the first row is read; the lot number and lab code are expected to identify one
            // lot.
            res.next();
            Date dataGeracaoLote = res.getTimestamp("lex_datahora");
            psLote.close();

            //<editor-fold defaultstate="collapsed" desc=" Preencher etiquetas necessarias ">
            // preenche as etiquetas dos exames
            if (configLabExterno.isUsaEtiqueta()) {
                // A cancelled label dialog ends the export here, before the file content is built
                // or saved.
                if (!preencheEtiquetaExames(requisicoes, st, reenvio)) {
                    retorno.setImprimiu(false);
                    return retorno;
                }
            }
            //</editor-fold>

            // criar o nome do arquivo
            String nomeArquivo = configLabExterno.getCodigoNoSFranco()
                    + Funcoes.formataData("yyyyMMddHHmmss", dataGeracaoLote) + ".txt";

            // cria os objetos necessarios para execucao
            ArquivoSFranco arquivo = new ArquivoSFranco();

            // contadores
            int qtTotalReq = 0;
            // Both counters feed the trailer record; qtTotalReq ends equal to the number of
            // requisitions and qtTotalExames to the total size of all their exam lists.
            int qtTotalExames = 0;

            //<editor-fold defaultstate="collapsed" desc=" INFORMACOES DO LABORATOIO ">
            // comecar a montar o arquivo, primeiro informacoes do laboratorio
            preencheInfoLaboratorio(arquivo, configLabExterno.getCodigoNoSFranco(), dataGeracaoLote);
            //</editor-fold>

            for (Registro reg : requisicoes) {
                //<editor-fold defaultstate="collapsed" desc=" INFORMACOES DO PACIENTE ">
                // coloca as infomacoes do paciente dessa requisicao
                preencheInfoPaciente(arquivo, reg);
                //</editor-fold>

                //<editor-fold defaultstate="collapsed" desc=" INFORMACOES DO MEDICAMENTO ">
                // colocar as informacoes de medicamentos nessa requisicao
                preencheInfoMedicamento(arquivo, reg, st);
                //</editor-fold>

                //<editor-fold defaultstate="collapsed" desc=" INFORMACOES DOS EXAMES ">
                // varrer os exames
                for (Registro regExa : (List<Registro>) reg.getValor("listaexames")) {
                    // Each exam produces one 03 record, written after the requisition's 02 patient
                    // record and its 05 medication records, so exams follow the patient they
                    // belong to.
                    preencheExames(arquivo, regExa);
                    qtTotalExames++;
                }
                //</editor-fold>
                qtTotalReq++;
            }
            //<editor-fold defaultstate="collapsed" desc=" FINALIZACAO DO ARQUIVO ">
            // colocar o finalizador do arquivo
            preencheFinalizador(arquivo, qtTotalReq, qtTotalExames);
            //</editor-fold>

            if (isColetaWeb) {
                // For the web collection flow nothing is saved locally; the file name and text are
                // handed back in the return object, and the text goes into the field named for XML
                // even though it is plain text.
                retorno.setNomeArquivoLote(nomeArquivo);
                retorno.setXmlLote(arquivo.getConteudo());
                retorno.setExtensaoArquivo("txt");
                retorno.setImprimiu(true);
                return retorno;
            }

            // Desktop flow: a save dialog proposes the generated file name and offers only the
            // .txt filter, because the all-files filter is removed.
            JFileChooser chooser = ComponenteFactory.novoJFileChooser("Salvar");
            chooser.setApproveButtonText("Salvar");
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setSelectedFile(new File(nomeArquivo));
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de exportação S. Franco (*.txt)", "txt"));

            // showOpenDialog is used with the approve button relabelled Salvar; any result other
            // than approval returns imprimiu false and no file is written.
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                arquivo.grava(chooser.getSelectedFile().getPath());
                retorno.setImprimiu(true);
                return retorno;
            } else {
                retorno.setImprimiu(false);
                return retorno;
            }
        } catch (ParseException e) {
            // ParseException comes from the date formatting and age calculation in the record
            // builders; both handlers only log and fall through to the false return below.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportacaoParaSFranco: 160");
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportacaoParaSFranco: 163");
        }
        // Reached only when one of the handlers above caught an exception.
        retorno.setImprimiu(false);
        return retorno;
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Relatorio de amostras enviadas ( imprimeRelatorio ) ">
    @Override
    public byte[] imprimeRelatorio(boolean isColetaWeb,
            String codLabExterno, String numeroLote, List<Registro> requisicoesListaOriginal, int colunaOrdenacao,
            Statement st, int filialPadrao, int digitosTuboRequisicao, int digitosTuboFilial,
            String impressoraRelatorio) throws Exception {
        // Builds the situation report of a single lot for a single external lab, using the same
        // grid model the report class supplies for the given ordering column and tube digit
        // settings.
        RelatorioSituacaoLote rel = new RelatorioSituacaoLote();

        ModeloGridTable modelo = rel.getModeloDados(st, new String[]{String.valueOf(numeroLote)},
                new String[]{String.valueOf(codLabExterno)}, colunaOrdenacao,
                requisicoesListaOriginal, filialPadrao, digitosTuboRequisicao, digitosTuboFilial);
        // With no rows, no report is generated or shown and an empty byte array is returned.
        if (modelo.getRowCount() > 0) {

            Gerador gerador = new Gerador(impressoraRelatorio);
            Map<String, Object> variaveis = new HashMap<>();

            variaveis.put("filtroLote", numeroLote);

            String xmlRelatorio = rel.getXMLRelatorio(st);

            if (isColetaWeb) {
                // Web flow: the report is rendered without on-screen preview and returned as PDF
                // bytes.
                gerador.executar(xmlRelatorio, modelo, variaveis, false, true, isColetaWeb);
                return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), xmlRelatorio);
            }
            // Desktop flow: a modal dialog of 750 by 600 hosts the preview at half zoom, and its
            // close action disposes the dialog; setVisible blocks until it is closed, after which
            // an empty array is returned.
            JDialog dialogo = new JDialog(Laboratorio.getInstancia(),
                    "Relatório de lote enviado");
            dialogo.setModal(true);
            dialogo.setSize(new Dimension(750, 600));
            dialogo.setLayout(new BorderLayout());
            gerador.setPai(dialogo.getContentPane());
            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(0.5f);
            gerador.setAcaoFechar(dialogo::dispose);
            gerador.executar(xmlRelatorio, modelo, variaveis);
            ScreenUtil.centralizar(dialogo);
            dialogo.setVisible(true);

        }
        return new byte[0];
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Metodos internos ">
    //<editor-fold defaultstate="collapsed" desc=" adicionaCIP ">
    private void adicionaCIP(ConfiguracaoProtocoloSFranco config,
            List<Registro> requisicoes, String codLabExterno) throws SQLException {
        // Uses a Statement of its own rather than the caller's, closed after the loop; it is
        // shared by CIP generation and by the select and upsert below.
        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();
        for (Registro reg : requisicoes) {
            // gera uma nova CIP para essa requisicoes
            Integer codigoLab = Integer.valueOf(codLabExterno);
            // Generates one CIP per requisition from the configured range, keyed by the
            // requisition's branch and the lab code; the value is later stored in the Registro
            // under "cip" for the patient record.
            BigInteger cip = config.geraCip(st, reg.getInt("fil_codigo"), codigoLab);

            // agora colocar essa nova CIP na requisicao no banco
            bui.setLength(0);
            bui.append("select fil_codigo, rle_codigo from requisicaolabexterno"
                    + " where fil_codigo = ").append(reg.getInt("fil_codigo"));
            bui.append(" and req_codigo = ").append(reg.getInt("req_codigo"));
            bui.append(" and lae_codigo = ").append(codigoLab);

            // An upsert by hand: an existing row for this branch, requisition and lab gets its
            // rle_codigo replaced, otherwise a new row is inserted, so each requisition keeps one
            // CIP per lab.
            ResultSet rs = st.executeQuery(bui.toString());
            // The ResultSet is only tested once, before the same Statement runs the update or
            // insert; under JDBC that execution closes it, so it must not be read afterwards.
            if (rs.next()) {
                // update
                bui.setLength(0);
                bui.append("update requisicaolabexterno set rle_codigo = '").append(cip);
                bui.append("' where fil_codigo = ").append(reg.getInt("fil_codigo"));
                bui.append(" and req_codigo = ").append(reg.getInt("req_codigo"));
                bui.append(" and lae_codigo = ").append(codigoLab);
                st.execute(bui.toString());
            } else {
                // insert
                bui.setLength(0);
                bui.append("insert into requisicaolabexterno (fil_codigo, req_codigo, rle_codigo, lae_codigo) values (");
                bui.append(reg.getInt("fil_codigo")).append(", ");
                bui.append(reg.getInt("req_codigo")).append(", '");
                bui.append(cip).append("', ");
                bui.append(codigoLab).append(")");
                st.execute(bui.toString());
            }
            // adicionar na requisicao
            reg.setValor("cip", cip);
        }
        st.close();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" recuperaInformacoes ">
    private void recuperaInformacoes(Statement st, Registro reg) throws SQLException {
        // Enriches one requisition Registro in place: doctor and urgency from requisicao, and
        // description, label and material for each exam in "listaexames"; rows not found leave the
        // Registro unchanged.
        StringBuilder bui = new StringBuilder();
        bui.append("select a.req_urgente, a.med_crm, a.med_uf, a.med_conselho, b.med_nome ");
        bui.append("from requisicao a ");
        // pegar o medico
        bui.append("left join medico b ");
        bui.append(" on a.med_crm = b.med_crm ");
        bui.append(" and a.fil_codigo = b.fil_codigo ");
        bui.append(" and a.med_uf = b.med_uf ");
        bui.append(" and a.med_conselho = b.med_conselho ");
        // pegar o paciente
        bui.append("left join paciente c ");
        bui.append(" on a.fil_codigo = c.fil_codigo ");
        bui.append(" and a.pac_codigo = c.pac_codigo ");
        // Only a requisition not marked as deleted is matched, so a deleted one keeps whatever
        // values it already had.
        bui.append("where a.fil_codigo = ").append(reg.getInt("fil_codigo"));
        bui.append(" and a.req_codigo = ").append(reg.getInt("req_codigo"));
        bui.append(" and a.req_excluida = false ");

        // Runs on the caller's Statement; only the first row is read.
        ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
        // pegar as informacoes da requisicao
        if (res.next()) {
            reg.setValor("req_urgente", res.getBoolean("req_urgente"));
            reg.setValor("med_crm", res.getString("med_crm"));
            reg.setValor("med_nome", res.getString("med_nome"));
            reg.setValor("med_uf", res.getString("med_uf"));
            reg.setValor("med_conselho", res.getString("med_conselho"));
        }

        // pegar informacoes do exame
        for (Registro regEx : (List<Registro>) reg.getValor("listaexames")) {
            bui.setLength(0);
            // coalesce turns a null exam urgency into false, so getBoolean below reads a definite
            // value.
            bui.append("select a.exr_codetiquetaoffline, b.exa_descricao, c.mco_descricao, coalesce(a.exr_urgente, false) as exr_urgente");
            bui.append(" from examerequisicao a");
            bui.append(" left join exames b on a.fil_codigo = b.fil_codigo");
            bui.append(" and a.exa_codigo = b.exa_codigo");
            bui.append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo");
            bui.append(" and a.mco_codigo = c.mco_codigo");
            bui.append(" where a.fil_codigo = ").append(reg.getInt("fil_codigo"));
            // The exam code is quoted into the SQL text, so single quotes are doubled by
            // escapaAspas.
            bui.append(" and a.exa_codigo = '").append(escapaAspas(regEx.getString("exa_codigo"))).append("'");
            bui.append(" and a.mco_codigo = ").append(regEx.getInt("mco_codigo"));
            bui.append(" and a.req_codigo = ").append(reg.getInt("req_codigo"));
            bui.append(" and a.exr_excluido = false ");
            res = Conexao.executeQuery(st, SQL = bui.toString());

            if (res.next()) {
                regEx.setValor("exa_descricao", res.getString("exa_descricao"));
                regEx.setValor("exr_codetiquetaoffline", res.getString("exr_codetiquetaoffline"));
                regEx.setValor("mco_descricao", res.getString("mco_descricao"));
                // Any urgent exam makes the whole requisition urgent; for example, a requisition
                // with req_urgente false and one exam with exr_urgente true ends with req_urgente
                // true and is written as S in the patient record.
                if (res.getBoolean("exr_urgente") && !reg.getBoolean("req_urgente")) {
                    reg.setValor("req_urgente", true);
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" preencheEtiquetaExames ">
    // preencher as etiquetas necessarias
    // esse metodo retorna false caso o usuario cancele ou clique no fechar da tela
    // preenchimento de etiquetas
    private boolean preencheEtiquetaExames(List<Registro> requisicoes, Statement st, boolean reenvio) throws SQLException {
        // Works through requisitions in order; when the user cancels for one of them, false is
        // returned at once, and requisitions already confirmed keep the labels written for them.
        StringBuilder bui = new StringBuilder();
        for (Registro reg : requisicoes) {
            // On a resend, a requisition is skipped only when every exam already has a non-empty
            // label; a single missing label reopens the dialog for all its exams.
            if (reenvio) {
                boolean etiquetasOk = true;
                for (Registro regEx : (List<Registro>) reg.getValor("listaexames")) {
                    if (Funcoes.textoVazio(regEx.getString("exr_codetiquetaoffline"))) {
                        etiquetasOk = false;
                        break;
                    }
                }
                if (etiquetasOk) {
                    continue;
                }
            }
            // DiaLOG QUE ABRE AS ETIQUETAS DO EXAMES
            EtiquetasExameSFranco etiquetas = new EtiquetasExameSFranco(Laboratorio.getInstancia(), reg);
            // inclui todos os exames dessa requisicao na tela de etiquetas
            for (Registro regEx : (List<Registro>) reg.getValor("listaexames")) {
                // Each exam is keyed in the dialog by its code plus the material data of its
                // branch and material code; the same pair is used below to find it again.
                etiquetas.adicionarExames(regEx.getString("exa_codigo"),
                        ExameUtil.getDadosMaterial(reg.getString("fil_codigo"), regEx.getInt("mco_codigo")),
                        regEx.getString("exa_descricao"), regEx.getString("exr_codetiquetaoffline"));
            }
            // abre a dialog de selecao das etiquetas
            etiquetas.setVisible(true);

            // pega o código da etiqueta atribuida
            // caso o usuario nao tenha cancelado
            if (etiquetas.isOK()) {
                for (Registro regEx : (List<Registro>) reg.getValor("listaexames")) {
                    // pegar a etiqueta do exame, atualizar no banco e na requisicao em memoria
                    // localiza a posicao do exame na tela de etiquetas para poder pegar o que o usuario informou la
                    int pos = etiquetas.localizaExame(regEx.getString("exa_codigo"),
                            ExameUtil.getDadosMaterial(reg.getString("fil_codigo"), regEx.getInt("mco_codigo")));
                    // The position comes from the same code and material pair used when adding, so
                    // the label read matches the exam being updated.
                    String etiqueta = etiquetas.getEtiqueta(pos);
                    // aspas simples duplicadas para nao quebrar o SQL
                    String etiquetaSql = etiqueta == null ? null : etiqueta.replace("'", "''");

                    bui.setLength(0);
                    // Writes the label back to examerequisicao for exactly this branch, exam,
                    // material and requisition.
                    bui.append("update examerequisicao set exr_codetiquetaoffline = '").append(etiquetaSql).append("'");
                    bui.append(" where fil_codigo = ").append(reg.getInt("fil_codigo"));
                    bui.append(" and exa_codigo = '").append(escapaAspas(regEx.getString("exa_codigo"))).append("'");
                    bui.append(" and mco_codigo = ").append(regEx.getInt("mco_codigo"));
                    bui.append(" and req_codigo = ").append(reg.getInt("req_codigo"));
                    Conexao.execute(reg.getString("fil_codigo"), st, SQL = bui.toString());
                    // Updating the Registro as well lets preencheExames use the new label without
                    // reading the database again.
                    regEx.setValor("exr_codetiquetaoffline", etiqueta);
                }
            } else {
                // FECHOU ETIQUETAEXAMESFRANCO
                return false;
            }
        }
        // Reached when every requisition was skipped or confirmed.
        return true;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" ARQUIVO ">
    //<editor-fold defaultstate="collapsed" desc=" preencheInfoLaboratorio ">
    private void preencheInfoLaboratorio(ArquivoSFranco arquivo,
            int codigoLab, Date dataGeracao) {
        // Header record, type 01, written once at the start of the file with the lab code, branch
        // description and generation time.
        arquivo.add(2, "01");
        arquivo.add(4, String.valueOf(codigoLab), true);
        arquivo.add(40, Variaveis.descricaoFilialPadrao);
        // data geracao
        arquivo.add(14, Funcoes.formataData("yyyyMMddHHmmss", dataGeracao), true);
        // The widths 2, 4, 40, 14 and 389 add up to 449, the same total used by every record type
        // in this file.
        arquivo.addEspaco(389);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" preencheInfoPaciente ">
    private void preencheInfoPaciente(ArquivoSFranco arquivo, Registro reg) throws ParseException {
        // Weight keeps two decimals and any comma becomes a dot, so 72.5 is written as 72.50; a
        // null weight gives an empty field.
        String peso = reg.nulo("req_peso") ? "" : Funcoes.formataDecimal("####0.00", reg.getDouble("req_peso")).replace(',', '.');
        // Height is multiplied by 100 and written without decimals, so 1.75 becomes 175; a null
        // height gives an empty field.
        String altura = reg.nulo("req_altura") ? "" : Funcoes.formataDecimal("########", reg.getDouble("req_altura") * 100);

        arquivo.novaLinha();
        arquivo.add(2, "02");
        // The CIP was stored in the Registro by adicionaCIP, which runs before any record is
        // built.
        arquivo.add(10, reg.getString("cip"), true);
        arquivo.add(12, reg.getString("pac_codigo"), true);
        // Uses the urgency flag after recuperaInformacoes has raised it for any urgent exam.
        arquivo.add(1, reg.getBoolean("req_urgente") ? "S" : "N");
        arquivo.add(8, Funcoes.formataData("yyyyMMdd", reg.getDate("req_data")));
        arquivo.add(12, reg.getString("med_crm"));
        arquivo.add(40, reg.getString("med_nome"));
        // Accents are removed and line feeds become spaces before the 150-character observation
        // field is filled.
        arquivo.add(150, removerEnter(StringUtil.removerAcentos(reg.getString("req_obs"))));
        arquivo.add(40, reg.getString("pac_nome"));
        arquivo.add(1, reg.getString("pac_sexo"));
        arquivo.add(8, Funcoes.formataData("yyyyMMdd", reg.getDate("pac_datanasc")));
        arquivo.add(8, peso);
        arquivo.add(8, altura);
        arquivo.add(8, Funcoes.formataData("yyyyMMdd", reg.getDate("req_dum")));
        // campos não fornecidos
        arquivo.add(10, "");
        arquivo.add(2, "");
        arquivo.add(10, "");
        arquivo.add(8, "");
        arquivo.add(40, "");
        arquivo.add(10, "");
        arquivo.add(8, "");
        arquivo.add(8, "");
        arquivo.add(10, "");
        arquivo.add(10, "");
        arquivo.add(3, "");
        arquivo.add(10, "");
        // tipo de idade "1" seguido da idade do paciente (anos, meses ou dias)
        arquivo.add(1, "1");
        // Age field: a fixed type digit 1 followed by up to four characters such as 45A, 3M or 12D
        // built by getIdadePaciente.
        arquivo.add(4, getIdadePaciente(reg), true);
        arquivo.add(3, "");
        arquivo.add(4, "");

    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" preencheInfoMedicamento ">
    private void preencheInfoMedicamento(ArquivoSFranco arquivo, Registro reg,
            Statement st) throws SQLException {
        // Lists the medications of one requisition ordered by description; the left join means a
        // description can be null.
        StringBuilder bui = new StringBuilder();
        // pegar os medicamentos dessa requisicao
        bui.append("select b.mto_descricao ");
        bui.append("from requisicaomedicamento a ");
        bui.append("left join medicamentos b ");
        bui.append(" on a.mto_codigo = b.mto_codigo ");
        bui.append(" and a.fil_codigo = b.fil_codigo ");
        bui.append("where a.fil_codigo = ").append(reg.getInt("fil_codigo"));
        bui.append(" and a.req_codigo = ").append(reg.getInt("req_codigo"));
        bui.append(" order by b.mto_descricao");

        ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());

        // One 05 record per medication row; a requisition with no medications gets no 05 record.
        while (res.next()) {
            arquivo.novaLinha();
            arquivo.add(2, "05");
            arquivo.add(20, res.getString("mto_descricao"));
            // 2 plus 20 plus 427 gives the 449-character width shared by the other records.
            arquivo.addEspaco(427);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" preencheExames ">
    private void preencheExames(ArquivoSFranco arquivo, Registro regEx) throws ParseException {
        // The lab's own exam code comes from the exam's external configuration text, not from
        // exa_codigo.
        ExameSFranco exSFranco = new ExameSFranco(regEx.getString("ele_xmllabexterno"));
        // A material description typed on the exam takes precedence; when it is empty the
        // registered material description is used.
        String descricaoMat = Funcoes.textoVazio(regEx.getString("exr_descricaomaterial")) ? regEx.getString("mco_descricao") : regEx.getString("exr_descricaomaterial");
        String volume = "";
        // Urine volume is written only when positive; zero or less leaves the field blank.
        if (regEx.getInt("exr_volumediurese") > 0) {
            volume = String.valueOf(regEx.getInt("exr_volumediurese"));
        }
        // The label was loaded by recuperaInformacoes or set by the label dialog.
        String recipTemp = regEx.getString("exr_codetiquetaoffline");

        // limpa o codigo de etiqueta enviada pelo usuario para pegar apenas os digitos necessarios
        if (recipTemp.length() == 12) {
            // A 12-character label drops its first and last characters, so 123456789012 becomes
            // 2345678901, ten characters to fit the 10-wide field.
            recipTemp = recipTemp.substring(1, 11);
        } else if (recipTemp.length() == 11) {
            // An 11-character label drops only its first character, so 12345678901 becomes
            // 2345678901; other lengths are written as they are.
            recipTemp = recipTemp.substring(1);
        }

        arquivo.novaLinha();
        arquivo.add(2, "03");
        arquivo.add(10, exSFranco.getCodigo(), true);
        arquivo.add(1, "");
        arquivo.add(6, "");
        arquivo.add(4, volume);
        arquivo.add(8, Funcoes.formataData("yyyyMMdd", regEx.getDate("exr_datamaterial")));
        arquivo.add(6, Funcoes.formataData("HHmmss", regEx.getDate("exr_datamaterial")));
        arquivo.add(40, descricaoMat);
        arquivo.add(1, "");
        arquivo.add(1, "");
        arquivo.add(1, "");
        arquivo.add(1, "");
        arquivo.add(1, "");
        arquivo.add(3, "");
        arquivo.add(10, recipTemp);
        // The widths in this record also total 449.
        arquivo.addEspaco(354);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" preencheFinalizador ">
    private void preencheFinalizador(ArquivoSFranco arquivo, int qtTotalPedidos, int qtTotalExames) {
        arquivo.novaLinha();
        arquivo.add(2, "04");
        // Trailer, type 04, with both counts zero-padded to six digits, so 7 requisitions and 23
        // exams are written as 000007 and 000023.
        arquivo.add(6, Funcoes.formataDecimal("000000", qtTotalPedidos), true);
        arquivo.add(6, Funcoes.formataDecimal("000000", qtTotalExames), true);
        arquivo.addEspaco(435);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" removerEnter ">
    private String removerEnter(String txt) {
        // Only line feed characters are replaced; for example "a\nb" becomes "a b".
        return txt.replaceAll("\n", " ");
    }

    // aspas simples duplicadas para nao quebrar o SQL
    private String escapaAspas(String valor) {
        // Doubles single quotes so the value can sit inside a quoted SQL literal; d'agua becomes
        // d''agua, and null stays null.
        return valor == null ? null : valor.replace("'", "''");
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" getIdadePaciente ">
    private String getIdadePaciente(Registro req) throws ParseException {
        String idade = "";
        // Without a birth date, the age typed on the requisition is used with its unit: req_idade
        // 45 and req_anomes A give 45A, M gives months, and any other unit gives days.
        if (req.nulo("pac_datanasc") && !req.nulo("req_idade")) {
            String tipo = "D";
            if (req.getString("req_anomes").equals("A")) {
                tipo = "A";
            } else if (req.getString("req_anomes").equals("M")) {
                tipo = "M";
            }
            idade = req.getString("req_idade") + tipo;
        } else if (!req.nulo("pac_datanasc")) {
            Date dataNascimento = req.getDate("pac_datanasc");
            Date dataBase = req.getDate("req_data");
            // With a birth date, the age is measured up to the requisition date, never to the
            // current date.
            int difano = Funcoes.yearsBetween(dataNascimento, dataBase);
            int difmes = Funcoes.monthBetween(dataNascimento, dataBase);
            int difdia = Funcoes.daysBetween(dataNascimento, dataBase);
            // The largest non-zero unit wins: a patient born three months before the requisition
            // date has difano 0 and difmes 3, giving 3M; under one month the day count is used.
            if (difano > 0) {
                idade = difano + "A";
            } else if (difmes > 0) {
                idade = difmes + "M";
            } else {
                idade = difdia + "D";
            }
        }
        return idade;
    }
    //</editor-fold>
    //</editor-fold>
    // </editor-fold>
    @Override
    public int getMaiorCodigoLote(String numeroLote, String codigoConvenio,
            LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
        try {
            //retorna o último lote exportado mais um
            PreparedStatement ps = st.getConnection().prepareStatement("select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = " + configuracaoLabExterno.codigoLab + " and fil_codigo = ?");
            ps.setInt(1, Integer.parseInt(filial));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                int codigo = rs.getInt("codigo");
                ps.close();
                return codigo;
            }
            ps.close();
        } catch (SQLException | NumberFormatException e) {
            // A database error or a branch that is not a number also yields 0.
            return 0;
        }
        return 0;
    }
}
