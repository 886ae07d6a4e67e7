/*
 * Provides the screen for concluding a non-conformity whose actions are already analysed
 * (situation "N"). It shows the description, the analysis and the actions read-only, and takes the
 * conclusion text, the conclusion type and an optional integer identifier. The loaded record is
 * kept in naoConformidadeBean; preencherCampos maps its stored type code to a combo index through
 * TIPOS_CONCLUSAO, and salvar maps the index back. Saving writes the conclusion and sets "C", and
 * excluir picks a concluded record, clears its conclusion and returns it to "N". Each write ends
 * in Conexao.arquivaSQL, or in anulaSQL on failure.
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.AcoesNaoConformidadeBean;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.vo.cadastro.AcaoNaoConformidadeVO;
import evtevex.model.vo.cadastro.AcoesNaoConformidadeVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.AcaoNaoConformidadeService;
import evtevex.service.cadastro.NaoConformidadeService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Conclusão de uma não conformidade com as ações já analisadas (situação "N"). Recebe a
 * conclusão, o tipo (simples, ação corretiva ou preventiva) e o identificador opcional; salvar
 * leva a não conformidade para "C" (concluída) e excluir reabre uma concluída, devolvendo-a para
 * "N".
 */
public class ConcluirNaoConformidade extends FrmCadPadraoBean implements ActionListener {

    /** Coluna sem título com o AcoesNaoConformidadeBean da linha. */
    private static final int POSICAO_ACAO = 4;
    /** Códigos de nac_tipoconclusao na ordem do combo. */
    private static final String[] TIPOS_CONCLUSAO = new String[] {"S", "C", "P"};

    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelData = new JLabel("Data:");
    private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelTipo = new JLabel("Tipo:");
    private JLabel labelTipoConclusao = new JLabel("Tipo de conclusão:");
    /**
     * The leading spaces give the identifier label a gap after the combo without extra insets.
     */
    private JLabel labelIdentificador = new JLabel("  Identificador:");
    private JLabel labelVlrCodigo = new JLabel();
    private JLabel labelVlrData = new JLabel();
    private JLabel labelVlrUsr = new JLabel();
    private JLabel labelVlrTipo = new JLabel();

    /**
     * Options must stay in the same order as TIPOS_CONCLUSAO, since the selected index is the key
     * into that array.
     */
    private JComboBox comboTipoConclusao = new JComboBox(new String[] {"Simples", "Ação Corretiva", "Ação Preventiva"});
    /**
     * Optional identifier; validaCampos accepts it only if it parses as an Integer, and an empty
     * field is saved as null.
     */
    private TTextField textIdentificador = new TTextField(9, TTextField.INTEIRO);
    private JTextArea textAreaDescricao = new JTextArea();
    private JTextArea textAreaAnalise = new JTextArea();
    /**
     * The only editable text area; it is required before saving.
     */
    private JTextArea textAreaConclusao = new JTextArea();
    private JButton buttonVisualizarNcf = new JButton("+");

    private ModeloGridTable modeloAcao = new ModeloGridTable(new String[] {"Código", "Ação", "Descrição", "Usuário"});
    private JTable tableAcao = new JTable(modeloAcao);

    private NaoConformidadeService naoConformidadeService = new NaoConformidadeService();
    private AcaoNaoConformidadeService acaoNaoConformidadeService = new AcaoNaoConformidadeService();
    /**
     * The record being concluded; null means nothing is loaded, and validaCampos and the details
     * button check it.
     */
    private NaoConformidadeBean naoConformidadeBean = null;

    /**
     * Builds the interface, then sets the module codes; a failure is shown instead of thrown, and
     * uppercase is applied even when jbInit failed.
     */
    public ConcluirNaoConformidade() {
        try {
            jbInit();
            // Mesmos códigos de inclusão/edição/exclusão de AnalisarNaoConformidade.
            setModuloInsere(1300200101L);
            setModuloEdita(1300200102L);
            setModuloApaga(1300200103L);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    /**
     * Access code for opening this screen, separate from the insert, edit and delete codes.
     */
    public static long getModuloAcesso() {
        return 1300200300L;
    }

    /**
     * Com este acesso o botão de detalhes da não conformidade não aparece.
     */
    public static long getModuloAcessoOcultaDetalhe() {
        return 1300200305L;
    }

    /**
     * Stacks header, description, analysis, actions and conclusion into painelCentral by
     * incrementing gridy, then adds the table listener and sets the initial enabled state.
     */
    private void jbInit() {
        painelCentral.setLayout(new GridBagLayout());
        setIcone(ImagemUtils.carregaImagemEvtevex("qualidade/qualidade_concluir_nc.jpg"));
        setLabelFormulario("Concluir não conformidade");
        setLabelDescricao("Conclusão da não conformidade");

        buttonVisualizarNcf.setToolTipText("Visualizar detalhes da não conformidade");
        buttonVisualizarNcf.setMargin(new Insets(0, 0, 0, 0));
        buttonVisualizarNcf.addActionListener(this);
        ScreenUtil.setBorda(new JComponent[] {labelVlrCodigo, labelVlrData, labelVlrUsr, labelVlrTipo}, new TitledBorder(""));
        montaTextArea(textAreaDescricao, false);
        montaTextArea(textAreaAnalise, false);
        montaTextArea(textAreaConclusao, true);

        // Cabeçalho
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints layout = new GridBagConstraints();
        layout.anchor = GridBagConstraints.WEST;
        layout.insets = new Insets(1, 0, 0, 1);
        panel.add(labelCodigo, layout);
        adicionaValor(panel, labelVlrCodigo, 100, layout);
        // adicionaValor resets layout.insets, so the 20-pixel gap before each label is set again.
        layout.insets = new Insets(1, 20, 0, 1);
        panel.add(labelData, layout);
        adicionaValor(panel, labelVlrData, 100, layout);
        layout.insets = new Insets(1, 20, 0, 1);
        panel.add(labelUsuario, layout);
        adicionaValor(panel, labelVlrUsr, 120, layout);
        layout.insets = new Insets(1, 20, 0, 1);
        panel.add(labelTipo, layout);
        adicionaValor(panel, labelVlrTipo, 150, layout);
        // With that access granted the details button is never added to the panel, although
        // controlaCampos still toggles it.
        if (!Acesso.getAcesso(getModuloAcessoOcultaDetalhe())) {
            buttonVisualizarNcf.setPreferredSize(new Dimension(20, 20));
            buttonVisualizarNcf.setMinimumSize(new Dimension(20, 20));
            panel.add(buttonVisualizarNcf, layout);
        }
        // An empty label with weightx 1 absorbs spare width so the header stays left-aligned.
        layout.fill = GridBagConstraints.HORIZONTAL;
        layout.weightx = 1;
        panel.add(new JLabel(), layout);

        GridBagConstraints layoutPrincipal = new GridBagConstraints();
        layoutPrincipal.gridx = 0;
        layoutPrincipal.gridy = 0;
        layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
        layoutPrincipal.anchor = GridBagConstraints.WEST;
        layoutPrincipal.weightx = 1;
        layoutPrincipal.insets = new Insets(1, 2, 0, 1);
        painelCentral.add(panel, layoutPrincipal);

        // Sections after the header fill both directions and share extra height; the header row
        // was added with weighty 0.
        layoutPrincipal.fill = GridBagConstraints.BOTH;
        layoutPrincipal.weighty = 1;
        layoutPrincipal.gridy++;
        painelCentral.add(painelTexto("Descrição não conformidade", textAreaDescricao), layoutPrincipal);
        layoutPrincipal.gridy++;
        painelCentral.add(painelTexto("Análise", textAreaAnalise), layoutPrincipal);

        // Ações analisadas (somente leitura; duplo clique mostra descrição e análise)
        JPanel panelAcoes = new JPanel(new BorderLayout());
        panelAcoes.setBorder(new TitledBorder("Ações"));
        modeloAcao.setColumnSize(new int[] {60, 150, 0, 90}, tableAcao);
        JScrollPane scrollAcao = new JScrollPane(tableAcao);
        scrollAcao.setPreferredSize(new Dimension(100, 80));
        panelAcoes.add(scrollAcao);
        layoutPrincipal.gridy++;
        painelCentral.add(panelAcoes, layoutPrincipal);

        // Conclusão
        JPanel panelConclusao = new JPanel(new GridBagLayout());
        panelConclusao.setBorder(new TitledBorder("Conclusão"));
        GridBagConstraints layoutConclusao = new GridBagConstraints();
        layoutConclusao.anchor = GridBagConstraints.WEST;
        layoutConclusao.insets = new Insets(1, 1, 1, 1);
        labelTipoConclusao.setDisplayedMnemonic('T');
        labelTipoConclusao.setLabelFor(comboTipoConclusao);
        panelConclusao.add(labelTipoConclusao, layoutConclusao);
        comboTipoConclusao.setPreferredSize(new Dimension(130, 20));
        comboTipoConclusao.setMinimumSize(new Dimension(130, 20));
        panelConclusao.add(comboTipoConclusao, layoutConclusao);
        labelIdentificador.setDisplayedMnemonic('I');
        labelIdentificador.setLabelFor(textIdentificador);
        panelConclusao.add(labelIdentificador, layoutConclusao);
        textIdentificador.setPreferredSize(new Dimension(80, 20));
        textIdentificador.setMinimumSize(new Dimension(80, 20));
        panelConclusao.add(textIdentificador, layoutConclusao);
        // An empty filler cell keeps the type and identifier fields on the left; the next row
        // spans those five cells for the conclusion text.
        layoutConclusao.fill = GridBagConstraints.HORIZONTAL;
        layoutConclusao.weightx = 1;
        panelConclusao.add(new JLabel(), layoutConclusao);
        layoutConclusao.gridy = 1;
        layoutConclusao.gridx = 0;
        layoutConclusao.gridwidth = 5;
        layoutConclusao.fill = GridBagConstraints.BOTH;
        layoutConclusao.weighty = 1;
        JScrollPane scrollConclusao = new JScrollPane(textAreaConclusao);
        scrollConclusao.setPreferredSize(new Dimension(100, 80));
        panelConclusao.add(scrollConclusao, layoutConclusao);
        layoutPrincipal.gridy++;
        painelCentral.add(panelConclusao, layoutPrincipal);

        // Unlike AnalisarAcao, there is no status check here and no row refresh afterwards; the
        // dialog receives true and the bean from the hidden column.
        tableAcao.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = tableAcao.getSelectedRow();
                if (e.getClickCount() == 2 && row >= 0) {
                    new DescricaoAnaliseAcao(Laboratorio.getInstancia(), (AcoesNaoConformidadeBean) modeloAcao.getValueAt(row, POSICAO_ACAO), true).setVisible(true);
                }
            }
        });

        controlaCampos();
    }

    /**
     * Wraps a text area in a titled, scrollable panel with a 60-pixel preferred height.
     */
    private JPanel painelTexto(String titulo, JTextArea area) {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder(titulo));
        JScrollPane scroll = new JScrollPane(area);
        scroll.setPreferredSize(new Dimension(100, 60));
        p.add(scroll);
        return p;
    }

    /**
     * Same text-area setup as in AnalisarAcao: word wrap, ScreenUtil styling, text at the top,
     * editable flag.
     */
    private void montaTextArea(JTextArea area, boolean editavel) {
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(area);
        ScreenUtil.posicionaTextoTopo(area);
        area.setEditable(editavel);
    }

    /**
     * Overwrites layout.insets before adding, which is why the caller resets the gap before each
     * label.
     */
    private void adicionaValor(JPanel panel, JLabel label, int largura, GridBagConstraints layout) {
        layout.insets = new Insets(1, 1, 0, 1);
        label.setPreferredSize(new Dimension(largura, 20));
        label.setMinimumSize(new Dimension(largura, 20));
        panel.add(label, layout);
    }

    /**
     * The only button handled here; it does nothing while no record is loaded.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonVisualizarNcf && naoConformidadeBean != null) {
            new InfoAbrirNaoConformidade(naoConformidadeBean).visualizar();
        }
    }

    /**
     * Only the conclusion inputs and the details button follow the status, enabled in status 2 or
     * 3; description and analysis are always read-only.
     */
    protected void controlaCampos() {
        boolean habilitar = getStatus() == 2 || getStatus() == 3;
        textAreaConclusao.setEnabled(habilitar);
        comboTipoConclusao.setEnabled(habilitar);
        textIdentificador.setEnabled(habilitar);
        buttonVisualizarNcf.setEnabled(habilitar);
    }

    /**
     * Clears fields and the table and drops the record; the combo returns to index 0 ("Simples"),
     * and the user label shows the current login.
     */
    protected void limparCampos() {
        labelVlrCodigo.setText("");
        labelVlrData.setText("");
        labelVlrUsr.setText(Variaveis.login);
        labelVlrTipo.setText("");
        textAreaDescricao.setText("");
        textAreaAnalise.setText("");
        textAreaConclusao.setText("");
        textIdentificador.setText("");
        comboTipoConclusao.setSelectedIndex(0);
        modeloAcao.clear();
        naoConformidadeBean = null;
    }

    /**
     * Escolhe uma não conformidade com as ações analisadas ("N"). Sem escolha, volta ao status 1.
     */
    public void novo() {
        super.novo();
        AbstractThreadBean bean = pesquisarNcf("N");
        if (bean != null) {
            preencherCampos(bean);
            ScreenUtil.requisitarFoco(textAreaConclusao);
        } else {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Editar e excluir trabalham sobre não conformidades já concluídas ("C").
     */
    protected AbstractThreadBean pesquisar() {
        return pesquisarNcf("C");
    }

    /**
     * Same two-step search as in AnalisarAcao, except the full record comes from getBeanConcluir.
     */
    private AbstractThreadBean pesquisarNcf(String situacao) {
        try {
            NaoConformidadeVO vo = (NaoConformidadeVO) naoConformidadeService.pesquisaVONcf(getTopLevelAncestor(), new NaoConformidadeVO(), "Pesquisando não conformidades", false, situacao);
            if (vo == null) {
                return null;
            }
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", vo.getFilial().getCodigo());
            chaves.put("nac_codigo", vo.getCodigo());
            return naoConformidadeService.getBeanConcluir(chaves);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * Fills the screen from the stored record; a null bean only clears naoConformidadeBean.
     */
    protected void preencherCampos(AbstractThreadBean bean) {
        naoConformidadeBean = (NaoConformidadeBean) bean;
        if (naoConformidadeBean == null) {
            return;
        }
        labelVlrCodigo.setText(naoConformidadeBean.getCodigo().toString());
        labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy", naoConformidadeBean.getNcfData()));
        labelVlrTipo.setText(naoConformidadeBean.getTipoNaoConformidade() != null ? naoConformidadeBean.getTipoNaoConformidade().getDescricao() : "");
        textAreaDescricao.setText(naoConformidadeBean.getDescricao());
        textAreaAnalise.setText(naoConformidadeBean.getAnalise());
        textAreaConclusao.setText(naoConformidadeBean.getConclusao());
        textIdentificador.setText(naoConformidadeBean.getNcfIdentificadorConclusao() == null ? "" : naoConformidadeBean.getNcfIdentificadorConclusao().toString());
        // Starts at "Simples" and then matches the stored code ignoring case. For example, "p"
        // selects index 2, "Ação Preventiva". A null, empty or unknown code finds no match and
        // stays on "Simples".
        comboTipoConclusao.setSelectedIndex(0);
        for (int i = 0; i < TIPOS_CONCLUSAO.length; i++) {
            if (TIPOS_CONCLUSAO[i].equalsIgnoreCase(naoConformidadeBean.getNcfTipoConclusao())) {
                comboTipoConclusao.setSelectedIndex(i);
            }
        }
        // Rows carry four titled values plus the bean at POSICAO_ACAO for the double-click dialog;
        // there is no date column here.
        modeloAcao.clear();
        for (AcoesNaoConformidadeVO vo : naoConformidadeBean.getAcoesNaoConformidadeVOs()) {
            AcoesNaoConformidadeBean acao = (AcoesNaoConformidadeBean) vo.toBean();
            modeloAcao.addLine(new Object[] {
                acao.getAcaoNaoConformidade().getCodigo(),
                getDescricaoAcao(acao.getAcaoNaoConformidade()),
                acao.getDescricaoAcao(),
                acao.getUsuario() != null ? acao.getUsuario().getCodigo() : "",
                acao});
        }
        controlaCampos();
    }

    /**
     * Descrição do cadastro da ação; carrega o cadastro quando o VO veio só com o código.
     */
    private String getDescricaoAcao(AcaoNaoConformidadeVO vo) {
        if (vo == null || !Funcoes.textoVazio(vo.getDescricao())) {
            return vo == null ? "" : vo.getDescricao();
        }
        try {
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", naoConformidadeBean.getFilial().getCodigo());
            chaves.put("anc_codigo", vo.getCodigo());
            AcaoNaoConformidadeVO cadastro = (AcaoNaoConformidadeVO) acaoNaoConformidadeService.getVO(chaves);
            return cadastro == null ? "" : cadastro.getDescricao();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The conclusion is required. The identifier is optional but must fit Integer.valueOf; for
     * example, "3000000000" exceeds the int range, throws NumberFormatException and is rejected
     * with focus moved back to the field.
     */
    public boolean validaCampos() {
        if (naoConformidadeBean == null) {
            return false;
        }
        if (Funcoes.textoVazio(textAreaConclusao.getText())) {
            Funcoes.mensagem(this, "Informe a conclusão da não conformidade.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textAreaConclusao);
            return false;
        }
        if (!Funcoes.textoVazio(textIdentificador.getText())) {
            try {
                Integer.valueOf(textIdentificador.getText().trim());
            } catch (NumberFormatException e) {
                Funcoes.mensagem(this, "Identificador inválido.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textIdentificador);
                return false;
            }
        }
        return true;
    }

    /**
     * Grava a conclusão e passa a não conformidade para "C".
     */
    public void salvar() {
        if (!validaCampos()) {
            return;
        }
        try {
            UsuarioVO usuario = new UsuarioVO();
            usuario.setCodigo(Variaveis.login);
            Date agora = new Date();
            naoConformidadeBean.setConclusao(textAreaConclusao.getText());
            naoConformidadeBean.setNcfTipoConclusao(TIPOS_CONCLUSAO[comboTipoConclusao.getSelectedIndex()]);
            naoConformidadeBean.setNcfIdentificadorConclusao(Funcoes.textoVazio(textIdentificador.getText()) ? null : Integer.valueOf(textIdentificador.getText().trim()));
            naoConformidadeBean.setUsuarioConclusao(usuario);
            naoConformidadeBean.setDataConclusao(agora);
            naoConformidadeBean.setNcfDataHoraConclusao(agora);
            naoConformidadeBean.setSituacao("C");
            naoConformidadeService.update(naoConformidadeBean, Variaveis.filialPadrao);
            // Reached only when the update returned normally; on an exception the catch calls
            // anulaSQL instead and keeps the screen filled.
            Conexao.arquivaSQL();
            limparCampos();
            setStatus(1);
            controlaCampos();
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Reabre uma não conformidade concluída: limpa a conclusão e a devolve para "N".
     */
    public void excluir() {
        NaoConformidadeBean bean = (NaoConformidadeBean) pesquisar();
        if (bean == null) {
            return;
        }
        preencherCampos(bean);
        if (Funcoes.mensagem(this, "Deseja excluir a conclusão da não conformidade selecionada?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            try {
                bean.setConclusao(null);
                bean.setNcfTipoConclusao("");
                bean.setNcfIdentificadorConclusao(null);
                bean.setUsuarioConclusao(null);
                bean.setDataConclusao(null);
                bean.setNcfDataHoraConclusao(null);
                bean.setSituacao("N");
                naoConformidadeService.update(bean, Variaveis.filialPadrao);
                Conexao.arquivaSQL();
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível excluir a conclusão.\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
            }
        }
        limparCampos();
    }

    /**
     * Returns null; salvar and excluir write naoConformidadeBean directly.
     */
    protected AbstractThreadBean getBeanPreenchido() {
        return null;
    }

    protected String getCopiaFiliais() {
        return null;
    }

    public String getRetornoParaPesquisa() {
        return null;
    }

    public String getCampoRetornoParaPesquisa() {
        return null;
    }
}
