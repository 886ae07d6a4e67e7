/*
 * Abstract base for record maintenance screens. It builds a white header with a title, a
 * description, an icon on the left and a photo on the right, then a central panel with no layout
 * manager. At the bottom is a bar of Novo, Editar, Salvar, Cancelar, Excluir and Fechar buttons
 * wired to abstract methods. A numeric status decides which buttons are enabled; the setModulo
 * methods decide which are visible through Acesso permission checks and integration settings.
 * Every button is ignored while flagDialogAberto is true, and Fechar notifies registered
 * JanelaListener objects after fechar runs.
 */
package evtevex.comum.padroes;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.servidor.Cliente;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public abstract class FrmCadPadrao 
    extends FrmPadrao
{
    protected JButton botaoSalvar;
    protected JButton botaoEditar;
    protected JButton botaoNovo;
    protected JButton botaoExcluir;
    protected JButton botaoCancelar;
    protected JButton botaoFechar;

    /**
     * Screen state: 1 enables Novo, Editar, Excluir and Fechar; 2 or 3 enables Salvar and
     * Cancelar; 5 enables only Cancelar; any other value disables them all.
     */
    private int status;

    /**
     * A module of 0 means no restriction: the matching buttons stay visible without calling
     * Acesso.getAcesso.
     */
    private long moduloAcesso = 0;
    private long moduloInsere = 0;
    private long moduloEdita = 0;
    private long moduloApaga = 0;

    protected JPanel painelTopo;

    private JPanel painelTopoCentro;

    private JLabel labelFormulario, labelDescricao;
    private ImageIcon icone;
    private JLabel labelIcone, labelFoto;

    protected JPanel painelBotoes, painelCentral;

    /**
     * Computed once, at construction; when the client code is above 90000, Salvar stays hidden
     * whatever the permissions.
     */
    private boolean cancelado = ParametrosGerais.getCodigoCliente() > 90000;

    /**
     * While true, every button listener returns without acting.
     */
    protected boolean flagDialogAberto = false;

    public FrmCadPadrao()
    {
        super();


        labelFormulario = new JLabel("Descrição do formulário");
        labelDescricao = new JLabel("Descricao da ação da tela");
        labelIcone = new JLabel("");
        labelIcone.setPreferredSize(new Dimension(90, 80));
        labelIcone.setHorizontalAlignment(JButton.CENTER);


        //labelFoto
        labelFoto = new JLabel("");
        labelFoto.setPreferredSize(new Dimension(90, 80));
        labelFoto.setHorizontalAlignment(JButton.CENTER);

        setLayout(new BorderLayout());
        painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // With no layout manager, subclasses have to place their fields with explicit bounds for
        // them to appear.
        painelCentral = new JPanel(null);
        painelTopo = new JPanel(new BorderLayout());
        painelTopoCentro = new JPanel(new BorderLayout());

        painelTopo.add(painelTopoCentro, BorderLayout.CENTER);
        painelTopo.add(labelIcone, BorderLayout.WEST);

        //labelFoto
        if (labelFoto != null) {
            painelTopo.add(labelFoto, BorderLayout.EAST);
        }

        JPanel p = ComponenteFactory.novoJPanelBorderLayout(new EmptyBorder(20, 0, 3, 5), labelFormulario, null, null, null, null);
        p.setBackground(Color.WHITE);
        painelTopoCentro.add(p, BorderLayout.NORTH);
        p = ComponenteFactory.novoJPanelBorderLayout(null, labelDescricao, null, null, null);
        p.setBackground(Color.WHITE);
        painelTopoCentro.add(p, BorderLayout.CENTER);


        painelTopo.setBackground(Color.WHITE);
        // A 2 pixel orange line under the header; the other border sides are 0.
        painelTopo.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(0xff, 170, 0)));

        painelTopoCentro.setBackground(Color.BLUE);


        painelTopo.setPreferredSize(new Dimension(100, 80));

        labelDescricao.setFont(new Font("Arial", Font.PLAIN, 10));
        labelFormulario.setFont(new Font("Arial", Font.BOLD, 22));


        painelTopo.setFocusable(false);
        add(painelTopo, BorderLayout.NORTH);

        painelCentral.setFocusable(false);
        painelCentral.setBorder(ScreenUtil.criarBordaVazia());
        add(painelCentral, BorderLayout.CENTER);


        //PainelBotoes
        painelBotoes.setFocusable(false);
        add(painelBotoes, BorderLayout.SOUTH);

        botaoNovo = new JButton("Novo");
        botaoNovo.setMnemonic('N');

        botaoEditar = new JButton("Editar");
        botaoEditar.setMnemonic('d');

        botaoSalvar = new JButton("Salvar");
        botaoSalvar.setMnemonic('S');

        botaoCancelar = new JButton("Cancelar");
        botaoCancelar.setMnemonic('C');
            
        botaoExcluir = new JButton("Excluir");
        botaoExcluir.setMnemonic('E');

        botaoFechar = new JButton("Fechar");
        botaoFechar.setMnemonic('F');


        painelBotoes.add(botaoNovo);
        painelBotoes.add(botaoEditar);
        painelBotoes.add(botaoSalvar);
        painelBotoes.add(botaoCancelar);
        painelBotoes.add(botaoExcluir);
        painelBotoes.add(botaoFechar);

        botaoNovo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!flagDialogAberto)
                    novo();
            }
        });

        botaoEditar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!flagDialogAberto)
                    editar();
            }
        });

        botaoSalvar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!flagDialogAberto)
                    salvar();
            }
        });

        botaoCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!flagDialogAberto)
                    cancelar();
            }
        });

        botaoExcluir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!flagDialogAberto)
                    excluir();
            }
        });

        botaoFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!flagDialogAberto) {
                    fechar();
                    // Listeners are told only after fechar has finished.
                    fireFechouJanela();
                }
            }
        });


        // Status 1 makes the screen open with Novo, Editar, Excluir and Fechar enabled.
        setStatus(1);
        ScreenUtil.requisitarFoco(this);
    }

    /**
     * Also calls desabilitaMenus, which is empty here, so a subclass can react when the flag
     * changes.
     */
    public void setFlagDialogAberto(boolean isAberto) {
        this.flagDialogAberto = isAberto;
        desabilitaMenus();
    }

    public void desabilitaMenus() {
    }

    public void addJanelaListener(JanelaListener l) {
        listenerList.add(JanelaListener.class, l);
    }
    public void removeJanelaListener(JanelaListener l) {
        listenerList.remove(JanelaListener.class, l);
    }


    public void setLabelFormulario(String newLabelFormulario) {
        labelFormulario.setText(newLabelFormulario);
    }

    public void setLabelDescricao(String newLabelDescricao) {
        labelDescricao.setText(newLabelDescricao);
    }

    public void setModuloAcesso(long modulo)
    {
        moduloAcesso = modulo;
        // Fechar is hidden only when a nonzero module is denied.
        botaoFechar.setVisible(moduloAcesso == 0 || Acesso.getAcesso(moduloAcesso));
    }

    public void setModuloInsere(long modulo)
    {
        moduloInsere = modulo;
        botaoNovo.setVisible(moduloInsere == 0 || Acesso.getAcesso(moduloInsere));
        // Salvar and Cancelar need only one of the two permissions. Both setModuloInsere and
        // setModuloEdita recompute them, so the final state holds in either call order. For
        // example, setModuloInsere alone with a denied module still leaves Salvar visible, because
        // moduloEdita stays 0 until setModuloEdita runs.
        botaoSalvar.setVisible((moduloInsere == 0 || moduloEdita == 0 || Acesso.getAcesso(moduloInsere) || Acesso.getAcesso(moduloEdita)) && !cancelado);
        botaoCancelar.setVisible(moduloInsere == 0 || moduloEdita == 0 || Acesso.getAcesso(moduloInsere) || Acesso.getAcesso(moduloEdita));
        // The integration check can only hide buttons, never show them, so it has to run after the
        // permission checks above.
        ocultarBotoesParaIntegracao();
        // Applied last: Novo stays visible only if it already was, a Cliente instance exists, and
        // its station socket's getSituacaoBloqueio returns true.
        botaoNovo.setVisible(Cliente.getInstancia()!=null && Cliente.getInstancia().getSocketEstacao().getSituacaoBloqueio() && botaoNovo.isVisible());
    }

    public void setModuloApaga(long modulo)
    {
        moduloApaga = modulo;
        botaoExcluir.setVisible(moduloApaga == 0 || Acesso.getAcesso(moduloApaga));
        // Rechecked here because the line above may have made Excluir visible again.
        ocultarBotoesParaIntegracao();
    }

    public void setModuloEdita(long modulo)
    {
        moduloEdita = modulo;
        botaoEditar.setVisible(moduloEdita == 0 || Acesso.getAcesso(moduloEdita));
        botaoSalvar.setVisible((moduloInsere == 0 || moduloEdita == 0 || Acesso.getAcesso(moduloInsere) || Acesso.getAcesso(moduloEdita)) && !cancelado);
        botaoCancelar.setVisible(moduloInsere == 0 || moduloEdita == 0 || Acesso.getAcesso(moduloInsere) || Acesso.getAcesso(moduloEdita));
    }

    public static long getModuloAcesso()
    {
        return -1;
    }

    public void defineAcessos()
    {
    }

    /**
     * A null icon is ignored and the current one is kept.
     */
    public void setIcone(ImageIcon newIconePath) {
        if (newIconePath != null) {
            icone = newIconePath;
            labelIcone.setIcon(icone);
            labelIcone.revalidate();
        }

    }

    public void setFoto(ImageIcon image) {
        labelFoto.setBackground(Color.blue);
        if (image != null) {
            // Scaled to 90 by 80, the label's preferred size; a null image clears the photo.
            labelFoto.setIcon(new ImageIcon(image.getImage().getScaledInstance(90, 80, Image.SCALE_SMOOTH)));
        } else {
            labelFoto.setIcon(null);
        }

        labelFoto.revalidate();
        painelTopo.revalidate();
        painelTopo.repaint();
    }

    public void setStatus(int newStatus)
    {
        // habilitaBotoes runs even when the status is unchanged, so calling setStatus with the
        // same value refreshes the buttons.
        if (status != newStatus)
        {
            status = newStatus;
        }
        habilitaBotoes();
        if (status == 1)
        {
            if (botaoNovo.isEnabled())
                botaoNovo.grabFocus();
        }
    }

    public int getStatus() {
        return status;
    }

    public void habilitaBotoes()
    {
        botaoNovo.setEnabled(status == 1);
        // Focusability follows the enabled state, so tabbing skips disabled buttons.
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

    public abstract void novo();

    public abstract void salvar();

    public abstract void cancelar();

    public abstract void excluir();

    public abstract void editar();

    public abstract void fechar();

    public abstract boolean validaCampos();

    protected void fireFechouJanela() {
        // Reads from listenerList, where addJanelaListener stores its entries under
        // JanelaListener.class.
        Object[] ouvintes = listenerList.getListeners(JanelaListener.class);
        for (int i = 0; i < ouvintes.length; i++) {
            ((JanelaListener) ouvintes[i]).fechouJanela();
        }
    }  

    public abstract String getRetornoParaPesquisa();

    public abstract String getCampoRetornoParaPesquisa();

    public void ocultarBotoesParaIntegracao() {
        // Only integration type F or W counts as integrating; any other value leaves Novo and
        // Excluir as the permission checks set them.
        boolean integrando = ParametrosGerais.getTipoIntegracao().equals("F")||ParametrosGerais.getTipoIntegracao().equals("W");
        botaoNovo.setVisible(botaoNovo.isVisible() && !integrando);
        botaoExcluir.setVisible(botaoExcluir.isVisible() && !integrando);
    }
}
