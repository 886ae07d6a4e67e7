/*
 * Gives record-editing screens a common frame. The header is white and shows the title,
 * description, message, icon and photo, and a GridBag center panel is left for subclass fields.
 * The footer holds extra left buttons, a color legend and six action buttons. One shared listener
 * sends each button click to the matching abstract method unless flagDialogAberto is set. The
 * status value decides which buttons are enabled, while the module codes, the integration type and
 * the station lock decide which are visible. The two are computed separately, so a button can be
 * enabled yet hidden.
 */
package evtevex.comum.padroes;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.servidor.Cliente;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Versão nova do FrmCadPadrao: cabeçalho branco com título, descrição, mensagem, ícone e foto;
 * painelCentral em GridBagLayout; rodapé com botões à esquerda (adicionaBotaoEsquerda), legenda
 * (montaPanelLegenda) e os seis botões de ação à direita, habilitados pelo status e mostrados pelos
 * módulos de acesso.
 */
public abstract class FrmCadPadraoNovo extends FrmPadrao {

    /**
     * Protected so subclasses can reach them. Each setStatus call rewrites their enabled and
     * focusable state, and the setModulo methods rewrite the visibility of all six.
     */
    protected JButton botaoSalvar = new JButton("Salvar");
    protected JButton botaoEditar = new JButton("Editar");
    protected JButton botaoNovo = new JButton("Novo");
    protected JButton botaoExcluir = new JButton("Excluir");
    protected JButton botaoCancelar = new JButton("Cancelar");
    protected JButton botaoFechar = new JButton("Fechar");

    /**
     * 1 habilita Novo, Editar, Fechar e Excluir; 2 e 3 habilitam Salvar e Cancelar; 5 só Cancelar.
     */
    private int status;

    // 0: sem verificação de acesso
    private long moduloAcesso = 0;
    /**
     * Each module code governs specific buttons: moduloInsere governs Novo, Salvar and Cancelar;
     * moduloEdita governs Editar, Salvar and Cancelar; moduloApaga governs Excluir; moduloAcesso
     * governs Fechar.
     */
    private long moduloInsere = 0;
    private long moduloEdita = 0;
    private long moduloApaga = 0;

    protected JPanel painelTopo = new JPanel(new BorderLayout());
    /**
     * painelCentral is placed in the form's center and left empty here for subclasses to fill.
     */
    protected JPanel painelCentral = new JPanel(new GridBagLayout());
    protected JPanel painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * painelBotoesEsquerda and painelLegenda start empty and are filled through
     * adicionaBotaoEsquerda and montaPanelLegenda.
     */
    protected JPanel painelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
    protected JPanel painelLegenda = new JPanel(new FlowLayout(FlowLayout.CENTER));

    /**
     * These placeholder texts stay on screen until setLabelFormulario, setLabelDescricao and
     * setMensagemCabecalho replace them.
     */
    private JLabel labelFormulario = new JLabel("Descrição do formulário");
    private JLabel labelDescricao = new JLabel("Descricao da ação da tela");
    private JLabel labelMensagem = new JLabel("");
    private JLabel labelIcone = new JLabel("");
    private JLabel labelFoto = new JLabel("");

    // quando true, Salvar fica oculto independente do acesso
    private boolean cancelado = ParametrosGerais.getCodigoCliente() > 90000;

    // enquanto true, os botões não fazem nada
    protected boolean flagDialogAberto = false;

    /**
     * Builds the whole layout once and ends with setStatus(1), so a new form opens in browse mode
     * with Novo focused.
     */
    public FrmCadPadraoNovo() {
        super();
        setLayout(new BorderLayout());

        // cabeçalho
        labelIcone.setPreferredSize(new Dimension(90, 80));
        labelIcone.setHorizontalAlignment(SwingConstants.CENTER);
        labelFoto.setPreferredSize(new Dimension(90, 80));
        labelFoto.setHorizontalAlignment(SwingConstants.CENTER);
        labelFormulario.setFont(new Font("Arial", Font.BOLD, 22));
        labelDescricao.setFont(new Font("Arial", Font.PLAIN, 10));
        labelMensagem.setFont(new Font("Arial", Font.PLAIN, 10));
        labelMensagem.setHorizontalAlignment(SwingConstants.RIGHT);
        JPanel painelTopoCentro = new JPanel(new BorderLayout());
        painelTopoCentro.setOpaque(false);
        // The 20-pixel top padding pushes the title down inside the 80-pixel header.
        painelTopoCentro.setBorder(BorderFactory.createEmptyBorder(20, 0, 3, 5));
        painelTopoCentro.add(labelFormulario, BorderLayout.NORTH);
        painelTopoCentro.add(labelDescricao, BorderLayout.CENTER);
        painelTopoCentro.add(labelMensagem, BorderLayout.SOUTH);
        painelTopo.add(labelIcone, BorderLayout.WEST);
        painelTopo.add(painelTopoCentro, BorderLayout.CENTER);
        painelTopo.add(labelFoto, BorderLayout.EAST);
        painelTopo.setBackground(Color.WHITE);
        // Only the bottom edge gets a 2-pixel line, which separates the header from the center
        // panel.
        painelTopo.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(0xff, 170, 0)));
        // BorderLayout.NORTH stretches the header across the full width, so only the 80-pixel
        // height of this hint takes effect; it matches the 90x80 icon and photo labels.
        painelTopo.setPreferredSize(new Dimension(100, 80));
        painelTopo.setFocusable(false);
        add(painelTopo, BorderLayout.NORTH);

        painelCentral.setFocusable(false);
        painelCentral.setBorder(ScreenUtil.criarBordaVazia());
        add(painelCentral, BorderLayout.CENTER);

        // rodapé
        JPanel painelRodape = new JPanel(new BorderLayout());
        painelRodape.setFocusable(false);
        painelRodape.add(painelBotoesEsquerda, BorderLayout.WEST);
        painelRodape.add(painelLegenda, BorderLayout.CENTER);
        painelRodape.add(painelBotoes, BorderLayout.EAST);
        add(painelRodape, BorderLayout.SOUTH);

        botaoNovo.setMnemonic('N');
        // 'E' is already Excluir's mnemonic, so Editar uses 'd'.
        botaoEditar.setMnemonic('d');
        botaoSalvar.setMnemonic('S');
        botaoCancelar.setMnemonic('C');
        botaoExcluir.setMnemonic('E');
        botaoFechar.setMnemonic('F');
        painelBotoes.add(botaoNovo);
        painelBotoes.add(botaoEditar);
        painelBotoes.add(botaoSalvar);
        painelBotoes.add(botaoCancelar);
        painelBotoes.add(botaoExcluir);
        painelBotoes.add(botaoFechar);

        // One listener serves all six buttons and tells them apart by comparing the event source
        // with each button reference.
        ActionListener acao = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // While a dialog is open, the click is dropped entirely rather than queued.
                if (flagDialogAberto) {
                    return;
                }
                if (e.getSource() == botaoNovo) {
                    novo();
                } else if (e.getSource() == botaoEditar) {
                    editar();
                } else if (e.getSource() == botaoSalvar) {
                    salvar();
                } else if (e.getSource() == botaoCancelar) {
                    cancelar();
                } else if (e.getSource() == botaoExcluir) {
                    excluir();
                } else if (e.getSource() == botaoFechar) {
                    // fechar runs first, so listeners learn the window closed only after the
                    // subclass's close logic returns. An exception thrown in fechar skips the
                    // notification.
                    fechar();
                    fireFechouJanela();
                }
            }
        };
        botaoNovo.addActionListener(acao);
        botaoEditar.addActionListener(acao);
        botaoSalvar.addActionListener(acao);
        botaoCancelar.addActionListener(acao);
        botaoExcluir.addActionListener(acao);
        botaoFechar.addActionListener(acao);

        // Status 1 is browse mode: Novo, Editar, Excluir and Fechar are enabled, and Salvar and
        // Cancelar are disabled.
        setStatus(1);
        ScreenUtil.requisitarFoco(this);
    }

    /**
     * Until this is reset to false, every click on the six action buttons is ignored.
     */
    public void setFlagDialogAberto(boolean isAberto) {
        this.flagDialogAberto = isAberto;
    }

    public void addJanelaListener(JanelaListener l) {
        // Listeners are stored under the JanelaListener class key, so fireFechouJanela picks up
        // only these and no other listener types kept in the same list.
        listenerList.add(JanelaListener.class, l);
    }

    public void removeJanelaListener(JanelaListener l) {
        listenerList.remove(JanelaListener.class, l);
    }

    protected void fireFechouJanela() {
        Object[] ouvintes = listenerList.getListeners(JanelaListener.class);
        // Listeners are notified in the order of the returned array, each through fechouJanela.
        for (int i = 0; i < ouvintes.length; i++) {
            ((JanelaListener) ouvintes[i]).fechouJanela();
        }
    }

    public void setLabelFormulario(String texto) {
        labelFormulario.setText(texto);
    }

    public void setLabelDescricao(String texto) {
        labelDescricao.setText(texto);
    }

    /**
     * Texto menor no cabeçalho, à direita (por exemplo, usuário e data da última alteração).
     */
    public void setMensagemCabecalho(String mensagem) {
        labelMensagem.setText(mensagem);
    }

    public void setIcone(ImageIcon icone) {
        // A null icon leaves the current icon in place, unlike setFoto, where null clears the
        // photo.
        if (icone != null) {
            labelIcone.setIcon(icone);
            labelIcone.revalidate();
        }
    }

    public void setFoto(ImageIcon imagem) {
        if (imagem != null) {
            // The image is scaled to exactly 90x80, the label's preferred size, so its aspect
            // ratio is not kept; a 180x80 image is squeezed to half its width.
            labelFoto.setIcon(new ImageIcon(imagem.getImage().getScaledInstance(90, 80, Image.SCALE_SMOOTH)));
        } else {
            labelFoto.setIcon(null);
        }
        labelFoto.revalidate();
        // Revalidating and repainting the header makes a new or removed photo show immediately.
        painelTopo.revalidate();
        painelTopo.repaint();
    }

    /**
     * Adiciona um botão no rodapé, à esquerda dos botões de ação.
     */
    public void adicionaBotaoEsquerda(JButton botao) {
        // Each call appends one button after those already in the left panel.
        painelBotoesEsquerda.add(botao);
        painelBotoesEsquerda.revalidate();
    }

    /**
     * Monta a legenda do rodapé: um quadrado de cada cor seguido do seu texto.
     */
    public void montaPanelLegenda(Color[] cores, String[] textos) {
        // Clearing first makes each call replace the legend instead of adding to it.
        painelLegenda.removeAll();
        // Only indexes present in both arrays are shown, so 3 colors and 2 texts give 2 entries. A
        // null array throws a NullPointerException.
        for (int i = 0; i < cores.length && i < textos.length; i++) {
            JLabel cor = new JLabel();
            // A JLabel paints its background only when opaque. This 12x12 label has no text, so
            // the colored square is just its background and gray border.
            cor.setOpaque(true);
            cor.setBackground(cores[i]);
            cor.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            cor.setPreferredSize(new Dimension(12, 12));
            painelLegenda.add(cor);
            painelLegenda.add(new JLabel(textos[i]));
        }
        painelLegenda.revalidate();
        painelLegenda.repaint();
    }

    public void setModuloAcesso(long modulo) {
        moduloAcesso = modulo;
        // A code of zero skips the check and shows Fechar; any other code shows it only if
        // Acesso.getAcesso grants it.
        botaoFechar.setVisible(moduloAcesso == 0 || Acesso.getAcesso(moduloAcesso));
    }

    public void setModuloInsere(long modulo) {
        moduloInsere = modulo;
        // This resets Novo's visibility from access alone, which can undo an earlier hide, so the
        // integration rule and the station check are applied again below.
        botaoNovo.setVisible(moduloInsere == 0 || Acesso.getAcesso(moduloInsere));
        // Salvar and Cancelar appear if either module is zero or either one is granted, and Salvar
        // is also hidden when cancelado is true. Each setter reads the other module's current
        // value, so call order matters. For example, setModuloInsere(10) while moduloEdita is
        // still 0 shows Salvar whatever the access to 10, until setModuloEdita recomputes it.
        botaoSalvar.setVisible((moduloInsere == 0 || moduloEdita == 0 || Acesso.getAcesso(moduloInsere) || Acesso.getAcesso(moduloEdita)) && !cancelado);
        botaoCancelar.setVisible(moduloInsere == 0 || moduloEdita == 0 || Acesso.getAcesso(moduloInsere) || Acesso.getAcesso(moduloEdita));
        ocultarBotoesParaIntegracao();
        // Novo só com a estação validada pelo servidor de estações e sem bloqueio
        botaoNovo.setVisible(Cliente.getInstancia() != null && Cliente.getInstancia().getSocketEstacao().getSituacaoBloqueio() && botaoNovo.isVisible());
    }

    public void setModuloApaga(long modulo) {
        moduloApaga = modulo;
        botaoExcluir.setVisible(moduloApaga == 0 || Acesso.getAcesso(moduloApaga));
        // Excluir's visibility was just recomputed from access alone, so the integration rule is
        // applied again.
        ocultarBotoesParaIntegracao();
    }

    public void setModuloEdita(long modulo) {
        moduloEdita = modulo;
        // Editar is not passed through ocultarBotoesParaIntegracao, which only touches Novo and
        // Excluir.
        botaoEditar.setVisible(moduloEdita == 0 || Acesso.getAcesso(moduloEdita));
        botaoSalvar.setVisible((moduloInsere == 0 || moduloEdita == 0 || Acesso.getAcesso(moduloInsere) || Acesso.getAcesso(moduloEdita)) && !cancelado);
        botaoCancelar.setVisible(moduloInsere == 0 || moduloEdita == 0 || Acesso.getAcesso(moduloInsere) || Acesso.getAcesso(moduloEdita));
    }

    public static long getModuloAcesso() {
        return -1;
    }

    public void defineAcessos() {
    }

    /**
     * Reaplica a habilitação dos botões mesmo quando o status não muda.
     */
    public void setStatus(int novoStatus) {
        status = novoStatus;
        habilitaBotoes();
        // The isEnabled check covers a subclass that overrides habilitaBotoes and leaves Novo
        // disabled in status 1.
        if (status == 1 && botaoNovo.isEnabled()) {
            botaoNovo.grabFocus();
        }
    }

    public int getStatus() {
        return status;
    }

    public void habilitaBotoes() {
        // Focusable mirrors enabled so keyboard traversal skips disabled buttons. Any status
        // outside 1, 2, 3 and 5, such as 0 or 4, disables all six buttons.
        botaoNovo.setEnabled(status == 1);
        botaoNovo.setFocusable(status == 1);
        botaoEditar.setEnabled(status == 1);
        botaoEditar.setFocusable(status == 1);
        botaoFechar.setEnabled(status == 1);
        botaoFechar.setFocusable(status == 1);
        botaoExcluir.setEnabled(status == 1);
        botaoExcluir.setFocusable(status == 1);
        botaoSalvar.setEnabled(status == 2 || status == 3);
        botaoSalvar.setFocusable(status == 2 || status == 3);
        botaoCancelar.setEnabled(status == 2 || status == 3 || status == 5);
        botaoCancelar.setFocusable(status == 2 || status == 3 || status == 5);
    }

    public void ocultarBotoesParaIntegracao() {
        // Integration types "F" and "W" hide Novo and Excluir. The method only ever hides, so a
        // button already hidden by access stays hidden, and none is shown again here.
        boolean integrando = ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W");
        botaoNovo.setVisible(botaoNovo.isVisible() && !integrando);
        botaoExcluir.setVisible(botaoExcluir.isVisible() && !integrando);
    }

    /**
     * Each of the six action methods is reached from the shared button listener when its button is
     * clicked and no dialog is open.
     */
    public abstract void novo();

    public abstract void salvar();

    public abstract void cancelar();

    public abstract void excluir();

    public abstract void editar();

    public abstract void fechar();

    public abstract boolean validaCampos();

    public abstract String getRetornoParaPesquisa();

    public abstract String getCampoRetornoParaPesquisa();
}
