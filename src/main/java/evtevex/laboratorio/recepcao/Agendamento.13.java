package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {

    /**
     * The left panel starts on today and the right one on tomorrow. Every navigation path keeps
     * the right date exactly one day after the left.
     */
    private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);
    private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);
    private final LabelDataAgenda labelDataEsquerda = new LabelDataAgenda(this, new Date(), true, 1);
    private final LabelDataAgenda labelDataDireita = new LabelDataAgenda(this, Funcoes.somaDias(new Date(), 1), true, 0);
    private final JComboBox comboSalas = new JComboBox<>();
    private AgendamentoBean agendamentoBeanTemp = null;
    private List<ExameRequisicaoVO> exameRequisicaoVOsAgendados = new ArrayList<>();
    private List<DadosAdicionais> dadosAdicionaisExames = new ArrayList<>();

    @Override
    public void retrocederData() {
        labelDataDireita.setData(Funcoes.subtraiDias(labelDataDireita.getData(), 1));
        agendaDireita.validaDiaSemana((SalaAtendimentoBean) comboSalas.getSelectedItem(), labelDataDireita.getData());
        agendaDireita.buscaAgendamentos((SalaAtendimentoBean) comboSalas.getSelectedItem(), Integer.parseInt(Variaveis.filialPadrao), labelDataDireita.getData());
        labelDataEsquerda.setData(Funcoes.subtraiDias(labelDataEsquerda.getData(), 1));
        agendaEsquerda.validaDiaSemana((SalaAtendimentoBean) comboSalas.getSelectedItem(), labelDataEsquerda.getData());
        agendaEsquerda.buscaAgendamentos((SalaAtendimentoBean) comboSalas.getSelectedItem(), Integer.parseInt(Variaveis.filialPadrao), labelDataEsquerda.getData());
        // Scrolling to the current-time slot is queued behind the events already pending from the
        // reload. Unlike avancarData, this also scrolls and shows both panels.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                agendaEsquerda.scrollRectToVisible(agendaEsquerda.getRetanguloHorarioAtual());
                agendaDireita.scrollRectToVisible(agendaDireita.getRetanguloHorarioAtual());
                agendaEsquerda.setVisible(true);
                agendaDireita.setVisible(true);
            }
        });
    }

    @Override
    public void avancarData() {
        labelDataDireita.setData(Funcoes.somaDias(labelDataDireita.getData(), 1));
        agendaDireita.validaDiaSemana((SalaAtendimentoBean) comboSalas.getSelectedItem(), labelDataDireita.getData());
        agendaDireita.buscaAgendamentos((SalaAtendimentoBean) comboSalas.getSelectedItem(), Integer.parseInt(Variaveis.filialPadrao), labelDataDireita.getData());
        labelDataEsquerda.setData(Funcoes.somaDias(labelDataEsquerda.getData(), 1));
        agendaEsquerda.validaDiaSemana((SalaAtendimentoBean) comboSalas.getSelectedItem(), labelDataEsquerda.getData());
        agendaEsquerda.buscaAgendamentos((SalaAtendimentoBean) comboSalas.getSelectedItem(), Integer.parseInt(Variaveis.filialPadrao), labelDataEsquerda.getData());
    }

    @Override
    public void calendarioSelecionado(LabelDataAgenda source, Date data) {
        // The clicked label takes the chosen date and the other becomes the day before or after,
        // keeping the pair consecutive. For example, choosing a date on the right puts the left
        // one day earlier.
        if (source == labelDataDireita) {
            labelDataDireita.setData(data);
            labelDataDireita.montaPainel();
            labelDataEsquerda.setData(Funcoes.subtraiDias(data, 1));
            labelDataEsquerda.montaPainel();
        } else {
            labelDataEsquerda.setData(data);
            labelDataEsquerda.montaPainel();
            labelDataDireita.setData(Funcoes.somaDias(data, 1));
            labelDataDireita.montaPainel();
        }
        // Both agendas are reloaded only after both labels hold their new dates.
        atualizarDadosAgendas();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        labelDataDireita.montaPainel();
        labelDataEsquerda.montaPainel();
    }

    @Override
    @Deprecated
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    @Deprecated
    public void componentShown(ComponentEvent e) {
    }

    @Override
    @Deprecated
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (e.getValueIsAdjusting()) {
            setPodeAtualizarAgendas(false);
        } else {
            setPodeAtualizarAgendas(true);
        }
    }

    /**
     * Each entry is a 10x10 swatch with a black border, a 10-point label and a two-space spacer.
     * Each swatch takes the first color of its array.
     */
    private JPanel getPanelLegenda() {
        JPanel panelLegenda = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        JPanel pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(RepresentacaoAgendamento.COR_ABERTO[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        panelLegenda.add(pnlCorLegenda, c);
        JLabel lblLegenda = new JLabel("Aberto");
        Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        panelLegenda.add(new JLabel("  "), c);
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(RepresentacaoAgendamento.COR_ATRASADO[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Atrasado");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        panelLegenda.add(new JLabel("  "), c);
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(RepresentacaoAgendamento.COR_COLETANDO[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Coletando");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        panelLegenda.add(new JLabel("  "), c);
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(RepresentacaoAgendamento.COR_FINALIZADO[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Finalizado");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        // This filler takes all the spare width and pushes the last two entries to the right edge.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelLegenda.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(Tipos.getCorSituacaoExame("F")[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        // The second increment leaves an empty grid column, which takes no width.
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Falta material");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        panelLegenda.add(new JLabel("  "), c);
        pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(Tipos.getCorSituacaoExame("A")[0]);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        c.gridx++;
        panelLegenda.add(pnlCorLegenda, c);
        lblLegenda = new JLabel("Apenas Faturamento");
        font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
        lblLegenda.setFont(font);
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        return panelLegenda;
    }

    class DialogDataHoraColeta extends AbstractDialogoOKCancelar {

        /**
         * Long.parseLong drops the leading zero, giving 200500129.
         */
        private final long ACESSO_ALTERAR_SITUACAO_EXAME = Long.parseLong("0200500129");
        private final JLabel labelData = new JLabel("Data:");
        private final JLabel labelHora = new JLabel("Hora:");
        private final JButton buttonData = new JButton();
        private final TTextField textData = new TTextField(10, 4);
        private final TTextField textHora = new TTextField(5, 6);
        private JLabel labelCodigoExame = new JLabel("Código");
        private JLabel labelVlrCodigoExame = new JLabel();
        private JLabel labelAbrvMaterial = new JLabel("Material");
        private JLabel labelVlrAbrvMaterial = new JLabel();
        private JLabel labelDescExame = new JLabel("Exame");
        private JLabel labelVlrDescExame = new JLabel();
        private JLabel labelDataColeta = new JLabel("Data coleta");
        private JLabel labelHoraColeta = new JLabel("Hora coleta");
        private JLabel labelSituacao = new JLabel("Situação");
        private String jejum = "";
        private String tempoDiurese = "";
        private Double volume = 0d;
        private boolean jejumNaoInformado = false;
        private boolean editando = false;
        /**
         * Column indices 7 to 10 lie past the seven header names. Rows hold the exam object, its
         * extra data and its exam data there, and these are read back by index and cast, so the
         * indices must match how rows are filled.
         */
        private final int COLUNA_MAT_CODIGO = 0;
        private final int COLUNA_MAT_MATERIAL = 1;
        private final int COLUNA_MAT_EXAME = 2;
        private final int COLUNA_MAT_DATACOLETA = 3;
        private final int COLUNA_MAT_HORACOLETA = 4;
        private final int COLUNA_MAT_SITUACAO = 5;
        private final int COLUNA_PERGUNTA = 6;
        private final int COLUNA_OBJETO_EXAME = 7;
        private final int COLUNA_ADICIONAIS = 8;
        private final int COLUNA_RESPOSTA = 9;
        private final int COLUNA_DADOS_EXAME = 10;
        private int linhaSelecionada = -1;
        private ModeloGridTable modeloExameReq = new ModeloGridTable(
                new String[]{"Código", "Material", "Exame", "Data coleta", "Hora coleta", "Situação", ""}) {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Only the question column is editable, and it renders as a button.
                if (columnIndex == COLUNA_PERGUNTA) {
                    return JButton.class;
                }
                return Object.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return columnIndex == COLUNA_PERGUNTA;
            }
        };
        private JTable tableExameReq = new JTable(modeloExameReq);
        private JScrollPane scrollExameReq = new JScrollPane(tableExameReq);
        private JButton jButtonDataColeta = ComponenteFactory.novoJButton("OK", 'K', this);
        AgendamentoBean agendaBean = null;

        public Date getDataHora() {
            // Both fields must be filled. Otherwise the current date and time are used. The two
            // texts are joined with a single space to match the "dd/MM/yyyy HH:mm" pattern.
            if (!Funcoes.textoVazio(textData) && !Funcoes.textoVazio(textHora)) {
                return Funcoes.getData("dd/MM/yyyy HH:mm",
                        Funcoes.formataDataHora("dd/MM/yyyy HH:mm", textData.getText() + " " + textHora.getText()));
            }
            return new Date();
        }

        public DialogDataHoraColeta(Dialog pai, AgendamentoBean agendamentoBean) {
            super(pai, "Data/Hora da coleta");
            agendaBean = agendamentoBean;
            montaTela(agendamentoBean);
        }

        public DialogDataHoraColeta(Frame pai, AgendamentoBean agendamentoBean) {
            super(pai, "Data/Hora da coleta");
            agendaBean = agendamentoBean;
            montaTela(agendamentoBean);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == jButtonDataColeta) {
                // Only a date without an hour is rejected. An hour without a date, or both blank,
                // falls through, and getDataHora then uses the current time.
                if (!Funcoes.textoVazio(textData) && Funcoes.textoVazio(textHora)) {
                    Funcoes.mensagem(this, "Informe a hora de coleta.", 2);
                    ScreenUtil.requisitarFoco(textHora);
                    return;
                } else {
                    // With no row selected nothing is changed, but controlaCampos still runs.
                    if (linhaSelecionada > -1) {
                        Date dataHora = getDataHora();
                        Integer[] linhasSelecionadas = {linhaSelecionada};
                        // With this parameter the date goes to every row instead of only the
                        // selected one.
                        if (ParametrosLocais.isTrue("ignorarMaterialAgendamento")) {
                            linhasSelecionadas = new Integer[modeloExameReq.getRowCount()];
                            for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
                                linhasSelecionadas[i] = i;
                            }
                        }
                        for (Integer linha : linhasSelecionadas) {
                            ExameRequisicaoVO exameRequisicaoVOSelecionado = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, COLUNA_OBJETO_EXAME);
                            exameRequisicaoVOSelecionado.setDataMaterial(dataHora);
                            addLinhaModeloExameReq(exameRequisicaoVOSelecionado, null, linha);
                        }
                    }
                    controlaCampos();
                }
            } else {
                if (e.getSource() == buttonOK) {
                    if (!validarMensagemAvisoPergunta()) {
                        return;
                    }
                    // Both result lists are rebuilt from scratch on every confirm, so the dialog's
                    // rows fully replace any earlier result.
                    exameRequisicaoVOsAgendados.clear();
                    dadosAdicionaisExames.clear();
                    for (int linha = 0; linha < modeloExameReq.getRowCount(); linha++) {
                        ExameRequisicaoVO exameReq = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, COLUNA_OBJETO_EXAME);
                        DadosAdicionais dados = (DadosAdicionais) modeloExameReq.getValueAt(linha, COLUNA_ADICIONAIS);
                        DadosExames dadosExame = (DadosExames) modeloExameReq.getValueAt(linha, COLUNA_DADOS_EXAME);
                        dados.setDadosExames(dadosExame);
                        // The row's exam data is attached before the test, so it alone can qualify
                        // the row. A volume with no exam data, fasting or diuresis time is not
                        // kept. Every exam row is still scheduled.
                        if (dados.getDadosExames() != null
                                || !Funcoes.textoVazio(dados.getTempoJejum())
                                || !Funcoes.textoVazio(dados.getTempoDiurese())) {
                            dadosAdicionaisExames.add(dados);
                        }
                        exameRequisicaoVOsAgendados.add(exameReq);
                    }
                    // The base dialog gets the event only after validation passed and both lists
                    // are filled.
                    super.actionPerformed(e);
                } else {
                    if (e.getSource() == buttonCancelar) {
                        // Cancel rebuilds the rows from agendamentoBeanTemp, dropping any date or
                        // data edited in this dialog.
                        modeloExameReq.clear();
                        adicionarExameRequisicaoAoModelo(agendamentoBeanTemp);
                        super.actionPerformed(e);
                    }
                }
            }
        }

        private void atualizarExameRequisicaoAutomatico() {
            if (modeloExameReq.getRowCount() > 0) {
                for (int iterator = 1; iterator < modeloExameReq.getRowCount(); iterator++) {
                    ExameRequisicaoVO exameRequisicaoVO = (ExameRequisicaoVO) modeloExameReq.getValueAt(iterator, COLUNA_OBJETO_EXAME);
                    // Normally only rows with the same material as this exam are updated. The
                    // parameter widens this to every row.
                    Integer[] linhasParaAlterar = pesquisaOutrosComMesmoMaterial(exameRequisicaoVO);
                    if (ParametrosLocais.isTrue("ignorarMaterialAgendamento")) {
                        linhasParaAlterar = new Integer[modeloExameReq.getRowCount()];
                        for (int i = 0; i < modeloExameReq.getRowCount(); i++) {
                            linhasParaAlterar[i] = i;
                        }
                    }
                    alterarSituacaoExameAutomatico(linhasParaAlterar, exameRequisicaoVO);
                }
            }
        }

        /**
         * For each target row this reloads the exam's data for its branch and material, gathers
         * fasting, diuresis and volume, and rewrites the row in place at the same index.
         */
        private void alterarSituacaoExameAutomatico(Integer[] linhasParaAlterar, ExameRequisicaoVO exameRequisicaoVOAtual) {
            String novaSituacao = exameRequisicaoVOAtual.getSituacao();

            for (int linha : linhasParaAlterar) {

                ExameRequisicaoVO exameRequisicaoVOAlterar = (ExameRequisicaoVO) modeloExameReq.getValueAt(linha, COLUNA_OBJETO_EXAME);
                if (!exameRequisicaoVOAlterar.getSituacao().equalsIgnoreCase("A")) {
                    exameRequisicaoVOAlterar.setSituacao(novaSituacao);
                }

                DadosMaterial material = new DadosMaterial(exameRequisicaoVOAlterar.getMaterial().getCodigo(),
                        exameRequisicaoVOAlterar.getMaterial().getDescricao(), false, false);
                DadosExames dadosExame = null;
                try {
                    dadosExame = ExameUtil.getDadosExame(String.valueOf(exameRequisicaoVOAlterar.getFilial().getCodigo()),
                            String.valueOf(exameRequisicaoVOAlterar.getExame().getCodigo()),
                            material);
                } catch (SQLException e) {
                    // A load failure is reported and the loop goes on to the next row.
                    ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames", e.getStackTrace());
                }
                if (exameRequisicaoVOAlterar != null) {
                    DadosAdicionais dadoAdicional = new DadosAdicionais();
                    String tempoJejum = "";
                    // Fasting time is asked at most once per dialog: the first answer is cached in
                    // jejum and reused for every later exam that needs fasting. A blank answer is
                    // asked for again on the next exam unless jejumNaoInformado is set.
                    if (dadosExame.getJejum()) {
                        if (Funcoes.textoVazio(jejum) && (!jejumNaoInformado)) {
                            tempoJejum = pedirJejum("");
                            jejum = tempoJejum;
                        } else {
                            tempoJejum = jejum;
                        }
                    }
                    String tempo = "";
                    // Diuresis time is cached the same way, but there is no flag to stop a blank
                    // answer from being asked for again.
                    if (dadosExame.getObrigaTempoDiurese()) {
                        if (Funcoes.textoVazio(tempoDiurese)) {
                            tempo = pedirTempoDiurese("");
                            tempoDiurese = tempo;
                        } else {
                            tempo = tempoDiurese;
                        }

                    }
                    double volumeDiurese = 0;
                    // A volume of 0 means "not asked yet", so an answer of 0 makes the next exam
                    // that needs volume ask again.
                    if (dadosExame.getObrigaVolume()) {
                        if (volume == 0) {
                            volumeDiurese = pedirVolume(0);
                            volume = volumeDiurese;
                        } else {
                            volumeDiurese = volume;
                        }
                    }
                    dadoAdicional.setTempoJejum(tempoJejum);
                    dadoAdicional.setTempoDiurese(tempo);
                    dadoAdicional.setValume(volumeDiurese);

                    exameRequisicaoVOAlterar.setSituacao("");
                    // Formatting and re-parsing with "yyyy-MM-dd HH:mm" cuts the current time to
                    // whole minutes, so 14:30:59 is stored as 14:30.
                    exameRequisicaoVOAlterar.setDataMaterial(Funcoes.getData("yyyy-MM-dd HH:mm", Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())));
                    addLinhaModeloExameReq(exameRequisicaoVOAlterar, dadoAdicional, linha);
                }
            }
        }
    }
}
