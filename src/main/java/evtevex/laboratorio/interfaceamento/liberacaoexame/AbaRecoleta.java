/*
 * Lists exams whose material must be collected again and lets the user act on each row in two
 * ways. "Receber material" turns the selected row into a database record through buscaExame. It
 * may ask for fasting time, diuresis time and volume, then writes the situation change, tube
 * situation, logs and an optional web copy on one Statement before reloading the grid. The space
 * key opens EditarResultado for the row, with its entry area replaced by a label that explains the
 * recollection. Both row actions read cells by column title, so the columns from iniciarGrid must
 * exist before loadExames or either action runs.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.recepcao.util.SolicitarTempoDiurese;
import evtevex.laboratorio.recepcao.util.SolicitarVolume;
import evtevex.service.interfaceamento.liberacaoexame.AbaRecoletaService;
import evtevex.service.recepcao.ExameRequisicaoRecipienteService;
import evtevex.util.DBUtil;
import evtevex.util.DialogUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Tab of the exam release screen; the grid, button panel, renderer, filter fields and column
 * helpers used below are inherited rather than declared here.
 */
public class AbaRecoleta extends AbaPadrao {

    private JButton buttonReceberMaterial = new BotaoNavegavel("Receber material");
    /**
     * Rows from the last successful loadExames; left unchanged when the query throws.
     */
    private ArrayList exames = null;
    private final AbaRecoletaService service = new AbaRecoletaService();
    private final LiberacaoExameService liberacaoExameService;
    private final ExameRequisicaoRecipienteService exameRequisicaoRecipienteService = new ExameRequisicaoRecipienteService();

    /**
     * Does not call montaTela, so a tab built this way has no button and no columns until
     * montaTela is called.
     */
    public AbaRecoleta(LiberacaoExameMensagem liberacaoExameMensagem) {
        super(liberacaoExameMensagem);
        this.liberacaoExameService = new LiberacaoExameService();
    }

    /**
     * Builds the screen right away; destacarExames is passed on unchanged to the superclass.
     */
    public AbaRecoleta(LiberacaoExameMensagem liberacaoExameMensagem, boolean destacarExames)  {
        super(liberacaoExameMensagem, destacarExames);
        this.liberacaoExameService = new LiberacaoExameService();
        montaTela();
    }

    /**
     * Adds the header and the button, wires the button, then defines the columns; an exception is
     * shown in a message instead of propagating, which can leave a partly built tab.
     */
    public void montaTela() {

        try {
            jPanelMain.add(jPanelHeader, BorderLayout.NORTH);
            button_panel.addButton(buttonReceberMaterial, null, 'M', "Receber Material");
            buttonReceberMaterial.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // With no selection the row is -1 and the click does nothing.
                    int row = tabelaExames.getSelectedRow();
                    if (row >= 0) {
                        Registro reg = buscaExame(row);
                        // Passing true lets receberMaterial ask for the fasting time when the
                        // record's material requires it.
                        receberMaterial(reg, true);
                    }
                }
            });
            iniciarGrid();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(),ex.getStackTrace());
        }
    }

    /**
     * Reads the row's keys and splits the combined requisition code into branch and requisition
     * parts. Example: if getDigitosTuboFilial returns 2, "0112345" gives branch "01" and
     * requisition "12345".
     */
    private Registro buscaExame(int row) {

        // A blank Código cell falls back to the Multiguia column, which is only added when guide
        // grouping is on.
        String req_codigo = (StringUtil.isEmpty((String) tabelaExames.getValueAt(row, getColIndice("Código")))
                ? (String) tabelaExames.getValueAt(row, getColIndice("Multiguia"))
                : (String) tabelaExames.getValueAt(row, getColIndice("Código")));

        String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
        // These cells are cast to Integer, so they must hold Integer values; any other type throws
        // ClassCastException.
        int mco_codigo = (Integer) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
        int int_codigo = (Integer) tabelaExames.getValueAt(row, getColIndice("Interface"));

        // A code shorter than the branch digit count makes substring throw
        // StringIndexOutOfBoundsException.
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

        return liberacaoExameService.buscaDadosExameRequisicaoLiberacao(fil_codigo, exa_codigo, mco_codigo, req_codigo, int_codigo);
    }

    /**
     * Returns the trimmed fasting time typed in the dialog, or an empty string when novaInstancia
     * gives null.
     */
    private String solicitarJejum()
    {
        SolicitarJejum sj = SolicitarJejum.novaInstancia(this.getTopLevelAncestor());
        if (sj != null)
        {
            sj.setVisible(true);
            return sj.getTempoJejum().trim();
        }
        return "";
    }
    
    /**
     * Opens the volume dialog prefilled with vol and returns the volume it holds once it closes.
     */
    private double pedirVolume(double vol)
    {
        SolicitarVolume volume = SolicitarVolume.novaInstancia(getTopLevelAncestor());
        volume.setVolume(vol);
        volume.setVisible(true);
        return volume.getVolume();
    }
    
    /**
     * s becomes the default only when Funcoes.verificaIntervaloHora accepts it; otherwise the
     * dialog opens with its own default.
     */
    private String pedirTempoDiurese(String s)
    {       
        SolicitarTempoDiurese tempo = SolicitarTempoDiurese.novaInstancia(getTopLevelAncestor());
        if(Funcoes.verificaIntervaloHora(s)){
            tempo.setTempoDiurese(s);
        }
        tempo.setVisible(true);
        return tempo.getTempoDiurese();
    }    
    
    /**
     * Does nothing when no Statement is available or reg is null. When every write succeeds,
     * Conexao.arquivaSQL runs and the grid reloads. When any step throws, anularSQL runs and the
     * error is shown instead. The Statement is closed in both cases.
     */
    private void receberMaterial(Registro reg, boolean perguntarJejum) {

        Statement st = Conexao.getStatement();
        
        if (st != null && reg != null) {
            try {
                // The delivery date is computed only when the record has a prz_codigo; otherwise
                // dataEntrega stays null.
                Date entrega = !StringUtil.isEmpty(reg.getString("prz_codigo")) ? ExameUtil.calculaDataEntrega(reg.getString("fil_codigo"),reg.getString("prz_codigo"),reg.getString("exa_codigo"),reg.getString("mco_codigo"),reg.getString("con_codigo"),reg.getString("codigoDestino")) : null;
                String dataEntrega = (entrega != null ? Funcoes.formataData("MM/dd/yyyy HH:mm", entrega) : null);

                String tempoJejum = null;
                String tempoDiurese = null;
                double volume = 0;
                // Asked only when the caller allows it and emc_solicitarjejum is set; a blank
                // answer leaves tempoJejum null.
                if (perguntarJejum && reg.getBoolean("emc_solicitarjejum")) {
                    
                    String solicitarJejum = solicitarJejum();
                    if (!Funcoes.textoVazio(solicitarJejum))
                    {
                        // Wrapped in single quotes before being handed to the service; an answer
                        // of 8h becomes '8h'.
                        tempoJejum = "'" + solicitarJejum + "'";
                    }
                    else
                    {
                        tempoJejum = null;
                    }                    
                }
                String tempo = "";
                if(reg.getBoolean("emc_obrigatempodiurese")){
                    // tempoDiurese is still null here, so whenever emc_obrigatempodiurese is set
                    // the diuresis dialog opens with an empty default.
                    if(Funcoes.textoVazio(tempoDiurese)) {
                        tempo = pedirTempoDiurese("");
                        tempoDiurese = tempo;
                    } else {
                        tempo = tempoDiurese;
                    }
                }                
                                
                double volumeDiurese= 0;
                if (reg.getBoolean("emc_obrigavolume")){
                    // volumeDiurese was just set to 0, so the volume dialog opens prefilled with 0
                    // whenever emc_obrigavolume is set; otherwise 0 is saved.
                    if(volumeDiurese == 0){
                        volumeDiurese = pedirVolume(0);
                        volume = volumeDiurese;
                    } else {
                        volumeDiurese = volume;
                    }                    
                }
                
                // grava log de alteração de exame requisicao
                DBUtil.gravaLogSituacaoExameRequisicao(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), "", false);

                // Receives the delivery date, quoted fasting time, diuresis time and volume
                // gathered above; a null means the value was not asked for or was left blank.
                liberacaoExameService.atualizarSituacaoReceberMaterial(reg, dataEntrega, tempoJejum, tempoDiurese, volumeDiurese);
                // Sets the tube situation to SIT_NAO_ENVIADO, parsed from its string form.
                liberacaoExameService.setExmSituacaoTubo(st, reg.getString("fil_codigo"), reg.getString("int_codigo"), reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"), Integer.parseInt(SIT_NAO_ENVIADO), reg.getString("rec_codigo"));

                // The web copy is updated only when a web base code is configured; it clears the
                // situation and stamps the current date and hour as the collection date and time.
                if (exportarParaWeb()) {
                    liberacaoExameService.alterarExameRequisicaoWeb(st, reg, "situacaoExameRequisicao", "", "dataColetaExameRequisicao" , Funcoes.formataData("dd/MM/yyyy", new Date()), "horaColetaExameRequisicao" , Funcoes.formataData("HH:mm", new Date()));
                }

                Util.gravaAlteracaoExameRequisicaoParaApoio(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));

                // Reached only after all writes above succeeded; loadExames then refreshes the
                // grid from the database.
                Conexao.arquivaSQL();
                loadExames();

            } catch (Exception e) {
                // Failures inside anularSQL are reported on their own, so the original error below
                // is still shown.
                anularSQL();
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "AbaRecoleta (173)");

            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

  
    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (Exception e) {                    
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "AbaRecoleta (201)");
        }
    }

    /**
     * True when Variaveis.codigoBaseWeb is not blank.
     */
    private boolean exportarParaWeb() {
        return !Funcoes.textoVazio(Variaveis.codigoBaseWeb);
    }

    /**
     * index counts the visible columns added before the result columns, so Res.Quanti and
     * Res.Quali are inserted right after Exame. Example: without guide grouping six columns come
     * first and they take positions 6 and 7; with grouping, positions 7 and 8.
     */
    private void iniciarGrid() {
        int index = 0;

        if (ParametrosGerais.isAgruparGuiasInterface()) {
            addColVisivel("Multiguia");
            index++;
        }

        addColVisivel("Código");
        index++;
        addColVisivel("Paciente");
        index++;
        addColVisivel("Sexo");
        index++;
        addColVisivel("Idade");
        index++;
        addColVisivel("Mat.");
        index++;
        addColVisivel("Exame");
        index++;
        addColVisivel(index++, "Res.Quanti", "resultado_quantitativo", false);
        addColVisivel(index++, "Res.Quali", "resultado_qualitativo", false);
        addColVisivel("Usuario");
        index++;
        addColVisivel("F");
        index++;
        addColVisivel("Sit");

        // Hidden columns carry keys and flags that the row actions and the renderer read by title.
        addColOculta("Cód. Mat.");
        addColOculta("Tubo");
        addColOculta("Valores");
        addColOculta("Previsão");
        addColOculta("Rack");
        addColOculta("Urgente");
        addColOculta("Interface");
        addColOculta("Alternativo");
        addColOculta("Código Temp.");
        addColOculta("Tubos Filhos");
        addColOculta("Cod. Método");
        addColOculta("Valor Alterado");

        tabelaExames.forceSize(getColIndice("Código"), 85);
        tabelaExames.forceSize(getColIndice("Sexo"), 40);
        tabelaExames.forceSize(getColIndice("Idade"), 70);
        tabelaExames.forceSize(getColIndice("Mat."), 50);
        tabelaExames.forceSize(getColIndice("Exame"), 55);

        if (ParametrosGerais.isAgruparGuiasInterface()) {
            tabelaExames.forceSize(getColIndice("Multiguia"), 80);
        }

        // The two columns right after Exame are the result columns, and each is forced to width
        // 80.
        index = getColIndice("Exame");
        tabelaExames.forceSize(++index, 80);
        tabelaExames.forceSize(++index, 80);
        tabelaExames.forceSize(getColIndice("F"), 16);
        tabelaExames.forceSize(getColIndice("Sit"), 20);
        tabelaExames.forceSize(getColIndice("Usuario"), 60);
        tabelaExames.setDefaultRenderer(Object.class, renderer);

        // Initial sort on column 0, which is Multiguia when grouping is on and Código otherwise.
        tabelaExames.sortRowsByColumn(0, false, true);

        // The renderer's columns are looked up by title, so a column renamed above must be renamed
        // in these calls too.
        renderer.addColunasCentralizadas(new Integer[] {getColIndice("Código"), getColIndice("Sexo"), getColIndice("Idade"), getColIndice("Mat.")});
        renderer.setColunaValidacao(getColIndice("Sit"));
        renderer.setColunaFlag(getColIndice("F"));
        renderer.setColunaDataPrevisao(getColIndice("Previsão"));
        renderer.setColunaUrgente(getColIndice("Urgente"));
        renderer.setColunaValorAlterado(getColIndice("Valor Alterado"));

        tabelaExames.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                tabelaExames_keyTyped(e);
            }
        });
    }
    /**
     * Runs the recollection query with the filters held by the superclass, then reapplies the sort
     * on the currently sorted column. The hourglass is cleared even when the query fails, because
     * the exception is caught before setAmpulheta(false).
     */
    @Override
    protected void loadExames() {

        setAmpulheta(true);

        try {
            ArrayList dados_temp = service.pesquisarRecoletasInterface(filiais, coletas, destinos, equipamento, getColCount(), colunasVisiveis, colunasOcultas);

            tabelaExames.setData(dados_temp);
            tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
            exames = dados_temp;

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }

        setAmpulheta(false);
    }
    
    /**
     * Alt combinations are swallowed. Space opens the result editor for the selected row, and a
     * letter or digit opens the search with that character. Any other key only returns focus to
     * the grid.
     */
    public void tabelaExames_keyTyped(KeyEvent e) {

        if (e.isAltDown()) {
            e.consume();
            
        }else if (e.getKeyChar() == ' ') {
            int row = tabelaExames.getSelectedRow();
            if (row >= 0 && tabelaExames.getRowCount() > 0) {
                editarResultado(row, false);
            }
            tabelaExames.grabFocus();
            
        } else if (Character.isLetterOrDigit(e.getKeyChar())) {
            showLocalizar(e.getKeyChar());
            
        } else {
            tabelaExames.grabFocus();
        }
    }
    
    /**
     * Runs only when Acesso grants code 1001003005L; otherwise a warning is shown. It returns
     * early when the grid is empty.
     */
    @Override
    public void editarResultado(int row, boolean exportando) {
        if (Acesso.getAcesso(1001003005L)) {

            try {
                if (tabelaExames.getRowCount() <= 0) {
                    return;
                }

                String req_codigo = StringUtil.isEmpty((String) tabelaExames.getValueAt(row, getColIndice("Código")))
                        ? (String) tabelaExames.getValueAt(row, getColIndice("Multiguia"))
                        : (String) tabelaExames.getValueAt(row, getColIndice("Código"));

                String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
                String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("Sexo"));
                String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                String mco_codigo = String.valueOf(tabelaExames.getValueAt(row, getColIndice("Cód. Mat.")));
                String rec_codigo = String.valueOf(tabelaExames.getValueAt(row, getColIndice("Tubo")));
                String situacao = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));

                String int_codigo = String.valueOf(tabelaExames.getValueAt(row, getColIndice("Interface")));
                String metCodigo = String.valueOf(tabelaExames.getValueAt(row, getColIndice("Cod. Método")));
                String usr_codigo = "";
                EditarResultado dlg;

                // With grouping on, the key comes from the hidden Código Temp. column instead of
                // Código or Multiguia.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }

                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

                Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                Statement st = Conexao.getStatement();

                // The editing user is the one already stored on the exam, falling back to the
                // logged-in user.
                if (!Funcoes.textoVazio(exame.getUsuarioExame())) {
                    usr_codigo = exame.getUsuarioExame();
                } else {
                    usr_codigo = Variaveis.login;
                }

                // permiteSalvar is passed as false; when the dialog reports it closed with save,
                // the row is reloaded and stepSelection is called.
                dlg = exportaExame(exportando, req_codigo, pac_nome, pac_sexo, exa_codigo, mco_codigo, rec_codigo, int_codigo, false, fil_codigo, usr_codigo, st, metCodigo);
                if (dlg != null) {
                    if (dlg.fechouSalvar()) {
                        reloadLinha(row);
                        tabelaExames.stepSelection();
                    }
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Funcoes.mensagem(null, "Você não possui permissão para editar resultados", Funcoes.MENSAGEM_AVISO);
        }
    }

    /**
     * Builds the result dialog, hides its automatic conference item and counter button, and
     * replaces its entry area with the recollection label. Returns null when the dialog could not
     * be built, and shows it when not exporting. When exporting, it returns without saving unless
     * Funcoes.permiteConferirGerarPdf allows the branch; only then does acaoSalvarEExportar run.
     */
    public EditarResultado exportaExame(boolean exportando, String req_codigo, String pac_nome, String pac_sexo, String exa_codigo, String mco_codigo, String rec_codigo, String int_codigo, boolean permiteSalvar, String fil_codigo, String usr_codigo, Statement st, String metCodigo) {
        EditarResultado dlg = new EditarResultado(Laboratorio.getInstancia(), st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, pac_sexo, usr_codigo, null, permitirContadorCelulas, permiteSalvar, exportando, metCodigo);
        dlg.setButtonPerguntaVisible();
        dlg.getItemConferenciaAutomatica().setVisible(false);
        dlg.getButtonContador().setVisible(false);
        dlg.getDigi().getPanelArea().removeAll();
        JLabel recoletaLabel = new JLabel("", JLabel.CENTER);
        recoletaLabel.setSize(new Dimension(300, 100));
        getInformacoesDigitacao(recoletaLabel, fil_codigo, req_codigo, exa_codigo, mco_codigo);
        recoletaLabel.setVisible(true);
        dlg.getDigi().add(recoletaLabel);
        // revalidate and repaint are needed because the panel contents changed after the dialog
        // was built.
        dlg.revalidate();
        dlg.repaint();

        if (!dlg.isMontada()) {
            return null;
        }
        if (!exportando) {
            DialogUtil.centerAndShow(dlg, true, false);
        } else {
            if (!Funcoes.permiteConferirGerarPdf(fil_codigo)) {
                return dlg;
            }
            dlg.acaoSalvarEExportar();
        }
        return dlg;
    }
    
    /**
     * Fills label with an HTML message. The motive and justification lines are each appended only
     * when the text is non-blank and Acesso returns false for code 400100135L. Example: a motive
     * with no justification yields two lines.
     */
    public void getInformacoesDigitacao(JLabel label, String filial, String requisicao, String exame, String material) {
        
        Boolean acessoVerMotivoRecoleta = Acesso.getAcesso(400100135L);
        Registro registro = DBUtil.getSituacaoMotivoRecoleta(filial, requisicao, exame, material);

        // HTML text lets the JLabel show line breaks through <br> and a smaller font.
        StringBuilder buf = new StringBuilder("<html>Material do exame deve ser coletado novamente.");
        if (!Funcoes.textoVazio(registro.getString("motivoRecoleta")) && !acessoVerMotivoRecoleta) {
            buf.append("<br>").append("<font size=2>Motivo: ").append(registro.getString("motivoRecoleta")).append("</font>");
        }
        if (!Funcoes.textoVazio(registro.getString("justificativaRecoleta")) && !acessoVerMotivoRecoleta) {
            buf.append("<br>").append("<font size=2>Justificativa: ").append(registro.getString("justificativaRecoleta")).append("</font>");
        }
        buf.append("</html>");
        label.setText(buf.toString());
    }

    /**
     * This tab offers no shortcut text.
     */
    @Override
    public String getAtalhos() {
        return null;
    }

    @Override
    public void exibeUltimoExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames) {

    }
    
    @Override
    public void showPopupMenu(MouseEvent e) {
    }
}
