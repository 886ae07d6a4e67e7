/*
 * Modal Swing dialog that changes the main password of one login and, when UsuarioService reports
 * that login has a coletador password, that password too. The constructor asks the service for
 * that flag, and the flag decides both the dialog height and whether the extra titled panel is
 * built. OK runs validaSenhas and then marcaAlterado, which loads the user's VO, writes the new
 * values, records the resulting main password through the history service and calls
 * Conexao.arquivaSQL. The dialog hides only when that whole sequence returns true. Cancel hides it
 * and sets isCancelar, which callers read through getCancelar.
 */
package evtevex.comum;

import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.configuracao.UsuarioSenhasVO;
import evtevex.service.configuracao.UsuarioSenhasService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TPasswordField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AlterarSenha extends JDialog implements ActionListener {

    private JLabel label = new JLabel();
    private JLabel labelSenhaNova = new JLabel("Nova senha:");
    private JLabel labelConfirmar = new JLabel("Confirmar senha:");
    private JLabel labelSenhaAtual = new JLabel("Senha atual:");
    private JLabel labelSenhaAtualColetador = new JLabel("Senha atual:");
    private TPasswordField textSenhaNova = new TPasswordField(20);
    private TPasswordField textConfirmar = new TPasswordField(20);
    private TPasswordField textSenhaAtual = new TPasswordField(20);
    private TPasswordField textSenhaAtualColetador = new TPasswordField(20);
    private JLabel labelSenhaColetador = new JLabel("Nova Senha:");
    private JLabel labelSenhaColetadorConfirmar = new JLabel("Confirmar senha:");
    private TPasswordField textSenhaNovaColetador = new TPasswordField(10);
    private TPasswordField textConfirmarColetador = new TPasswordField(10);
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelCentro = new JPanel(new GridBagLayout());
    private JPanel panelSenhaColetador = new JPanel(new GridBagLayout());
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    /**
     * Shown in the header label and used as the key for every service call and for the history
     * query.
     */
    private String login;
    /**
     * Must be known before jbInit runs, since layout and height depend on it; it also gates the
     * coletador checks and the coletador save.
     */
    private boolean temSenhaColetador = false;

    /**
     * Package-private; set true by Cancelar or by any action source other than buttonOK, and never
     * reset.
     */
    boolean isCancelar = false;

    /**
     * Filled by buscaSenhasAnterioresUsuario, which appends to this same list and returns it.
     */
    private ArrayList<String> senhasAnteriores = new ArrayList<String>();

    /**
     * Both constructors do the same work. If the service call throws, jbInit is skipped and the
     * error is shown with no parent, but the dialog object is still returned.
     */
    public AlterarSenha(Dialog owner, String login) {
        super(owner);
        this.login = login;
        try {
            UsuarioService usuarioService = new UsuarioService();
            temSenhaColetador = usuarioService.usuarioTemSenhaColetador(login);
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    public AlterarSenha(Frame owner, String login) {
        super(owner);
        this.login = login;
        try {
            UsuarioService usuarioService = new UsuarioService();
            temSenhaColetador = usuarioService.usuarioTemSenhaColetador(login);
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Builds the layout; called from the constructor only after temSenhaColetador has been set.
     */
    public void jbInit() throws Exception {
        setName("AlterarSenha");
        setTitle("Alterar senha");
        label.setText("<html>Alterando senha de <font color='red'>" + login + "</font>.</html>");
        // The window close button does nothing, so the dialog only hides through the two buttons
        // in actionPerformed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setResizable(false);
        // Height is 150 + 100 = 250 with the coletador panel and 150 + 8 = 158 without it.
        setSize(new Dimension(400, 150 + (temSenhaColetador ? 100 : 8)));
        // Being modal, a caller's setVisible(true) blocks until actionPerformed hides the dialog,
        // and getCancelar can be read afterwards.
        setModal(true);
        setLocationRelativeTo(getParent());
        setLayout(new BorderLayout());
        add(panelCentro, BorderLayout.CENTER);
        add(panelBotoes, BorderLayout.SOUTH);
        Funcoes.montaEnter(panelBotoes);
        Funcoes.montaEnter(panelCentro);
        panelBotoes.add(buttonOK);
        buttonOK.setName("buttonOK");
        panelBotoes.add(buttonCancelar);
        buttonCancelar.setName("buttonCancelar");

        label.setPreferredSize(new Dimension(300, 20));
        label.setMinimumSize(new Dimension(300, 20));

        textSenhaNova.setPreferredSize(new Dimension(60, 20));
        textSenhaNova.setName("textSenhaNova");
        textSenhaNova.setMinimumSize(new Dimension(60, 20));

        textConfirmar.setPreferredSize(new Dimension(60, 20));
        textConfirmar.setName("textConfirmar");
        textConfirmar.setMinimumSize(new Dimension(60, 20));

        textSenhaAtual.setPreferredSize(new Dimension(60, 20));
        textSenhaAtual.setName("textSenhaAtual");
        textSenhaAtual.setMinimumSize(new Dimension(60, 20));

        textSenhaNovaColetador.setPreferredSize(new Dimension(60, 20));
        textSenhaNovaColetador.setName("textSenhaNovaColetador");
        textSenhaNovaColetador.setMinimumSize(new Dimension(60, 20));

        textConfirmarColetador.setPreferredSize(new Dimension(60, 20));
        textConfirmarColetador.setName("textConfirmarColetador");
        textConfirmarColetador.setMinimumSize(new Dimension(60, 20));

        textSenhaAtualColetador.setPreferredSize(new Dimension(60, 20));
        textSenhaAtualColetador.setName("textSenhaAtualColetador");
        textSenhaAtualColetador.setMinimumSize(new Dimension(60, 20));

        // One constraints object is reused row by row. Each row resets gridx to 0 and switches
        // fill and weightx, so labels keep their natural width and fields stretch.
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.WEST;
        // The header spans both columns; gridwidth drops back to 1 for the field rows.
        cons.gridwidth = 2;
        cons.insets = new Insets(1, 1, 0, 1);
        cons.weightx = 0.0;
        cons.weighty = 0.0;
        panelCentro.add(label, cons);

        cons.gridy++;
        cons.gridwidth = 1;
        panelCentro.add(labelSenhaAtual, cons);

        cons.gridx++;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1.0;
        textSenhaAtual.setPreferredSize(new Dimension(100, 20));
        textSenhaAtual.setMinimumSize(new Dimension(100, 20));
        panelCentro.add(textSenhaAtual, cons);

        cons.gridy++;
        cons.gridx = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.weightx = 0.0;
        panelCentro.add(labelSenhaNova, cons);

        cons.gridx++;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1.0;
        textSenhaNova.setPreferredSize(new Dimension(100, 20));
        textSenhaNova.setMinimumSize(new Dimension(100, 20));
        panelCentro.add(textSenhaNova, cons);

        cons.gridy++;
        cons.gridx = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.weightx = 0.0;
        panelCentro.add(labelConfirmar, cons);

        cons.gridx++;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.weightx = 1.0;
        textConfirmar.setPreferredSize(new Dimension(100, 20));
        textConfirmar.setMinimumSize(new Dimension(100, 20));
        panelCentro.add(textConfirmar, cons);

        // Coletador fields go into a nested titled panel that spans both columns on the row after
        // the confirmation row. Without the flag none of these fields is on screen, so they stay
        // empty during validation.
        if (temSenhaColetador) {
            panelSenhaColetador.setBorder(new TitledBorder("Senha de coletador"));

            cons.gridy++;
            cons.gridx = 0;
            cons.gridwidth = 2;
            cons.fill = GridBagConstraints.HORIZONTAL;
            cons.weightx = 0.0;
            panelCentro.add(panelSenhaColetador, cons);

            // Separate constraints for the nested grid, starting at row 0 independently of cons.
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridy = 0;
            c.insets = new Insets(1, 1, 0, 1);
            c.weightx = 0.0;
            c.gridwidth = 1;
            panelSenhaColetador.add(labelSenhaAtualColetador, c);

            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            textSenhaAtualColetador.setPreferredSize(new Dimension(100, 20));
            textSenhaAtualColetador.setMinimumSize(new Dimension(100, 20));
            panelSenhaColetador.add(textSenhaAtualColetador, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0.0;
            panelSenhaColetador.add(labelSenhaColetador, c);

            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            textSenhaNova.setPreferredSize(new Dimension(100, 20));
            textSenhaNova.setMinimumSize(new Dimension(100, 20));
            panelSenhaColetador.add(textSenhaNovaColetador, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0.0;
            panelSenhaColetador.add(labelSenhaColetadorConfirmar, c);

            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            textConfirmar.setPreferredSize(new Dimension(100, 20));
            textConfirmar.setMinimumSize(new Dimension(100, 20));
            panelSenhaColetador.add(textConfirmarColetador, c);
        }

        // Empty label with fill BOTH and weighty 1.0. It reuses the last row's gridx, gridy and
        // gridwidth and gives that row the panel's spare vertical space.
        cons.fill = GridBagConstraints.BOTH;
        cons.weighty = 1.0;
        panelCentro.add(new JLabel(), cons);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOK) {
            setVisible(!marcaAlterado());
        } else {
            setVisible(false);
            isCancelar = true;
        }
    }

    /**
     * Returns true only when validation passes and every save step completes without an exception.
     */
    private boolean marcaAlterado() {
        boolean isSenhalValida = validaSenhas();
        if (!isSenhalValida) {
            return false;
        }

        // The statement is obtained up front and released through Conexao.fecharStatement after
        // either outcome.
        Statement st = Conexao.getStatement();
        boolean retorno = false;
        try {
            // The coletador value is written only when the user has the flag and something was
            // typed in the new coletador field.
            boolean adicionarInformacoesColetor = temSenhaColetador && textSenhaNovaColetador.getPassword().length > 0;
            UsuarioService usuarioService = new UsuarioService();
            UsuarioVO usuarioVO = (UsuarioVO) usuarioService.getVO(login);
            // An empty new main field keeps the VO's stored senha, for example when only the
            // coletador password is being changed.
            if (textSenhaNova.getPassword().length > 0) {
                usuarioVO.setSenha(String.valueOf(textSenhaNova.getPassword()));
            }

            if (adicionarInformacoesColetor) {
                usuarioVO.setCodColetor(String.valueOf(textSenhaNovaColetador.getPassword()));
            }
            usuarioService.atualizarUsuario(usuarioVO, Variaveis.filialPadrao);

            // The history row stores usuarioVO.getSenha() after the update, so when only the
            // coletador password changed it records the unchanged main password.
            UsuarioSenhasVO usuarioSenhasVo = new UsuarioSenhasVO();
            usuarioSenhasVo.setUsrCodigo(usuarioVO.getCodigo());
            usuarioSenhasVo.setUsnSenha(usuarioVO.getSenha());
            UsuarioSenhasService usuarioSenhasService = new UsuarioSenhasService();
            usuarioSenhasService.inserir(usuarioSenhasVo, usuarioVO, Variaveis.filialPadrao);


            // Reached only after both the user update and the history insert have returned.
            Conexao.arquivaSQL();
            Funcoes.mensagem(this, "Senha alterada com sucesso", Funcoes.MENSAGEM_AVISO);
            retorno = true;
        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            Funcoes.mensagem(this, "Ocorreu uma situação inesperada ao alterar a senha, mensagem apresentada " + ex.getMessage(),
                    Funcoes.MENSAGEM_AVISO);
            retorno = false;
        }
        Conexao.fecharStatement(st);
        return retorno;
    }

    public boolean getCancelar() {
        return isCancelar;
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, after showing a message and
     * focusing the offending field. The main password is checked first, then the coletador
     * password, and the method returns true only if neither branch rejects.
     */
    private boolean validaSenhas() {
        boolean isSenhaAtualValida = false;
        boolean retorno = true;
        // At least one current password is required. Without the coletador flag that field is
        // never shown, so the main current password becomes mandatory.
        if (textSenhaAtual.getPassword().length == 0 && textSenhaAtualColetador.getPassword().length == 0) {
            ScreenUtil.requisitarFoco(textSenhaAtual);
            Funcoes.mensagem(this, "Uma das senha deve ser informada.", Funcoes.MENSAGEM_ERRO);
            return false;
        }

        // True whenever the main current field has characters, so the else-if below runs only when
        // that field is empty.
        if (textSenhaAtual.getPassword().length > 0 || !Funcoes.textoVazio(String.valueOf(textSenhaAtual.getPassword()))) {

            try {
                // If verification throws, the error is shown and isSenhaAtualValida stays false,
                // so the next check reports the password as incorrect.
                isSenhaAtualValida = new UsuarioService().verificaSenhaUsuario(login, StringUtil.converteArrayCharString(textSenhaAtual.getPassword()));
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Erro ao verificar a senha atual do usuário.\n" + e.getMessage(), e.getStackTrace());
            }
            if (!isSenhaAtualValida) {
                Funcoes.mensagem(this, "A senha atual é incorreta.", Funcoes.MENSAGEM_ERRO);
                textSenhaAtual.selectAll();
                ScreenUtil.requisitarFoco(textSenhaAtual);
                return false;
            }

            if (textSenhaNova.getPassword().length == 0 || Funcoes.textoVazio(String.valueOf(textSenhaNova.getPassword()))) {
                Funcoes.mensagem(this, "A nova senha não foi informada.", Funcoes.MENSAGEM_ERRO);
                textSenhaNova.selectAll();
                ScreenUtil.requisitarFoco(textSenhaNova);
                return false;
            }
            if (!String.valueOf(textSenhaNova.getPassword()).equals(String.valueOf(textConfirmar.getPassword()))) {
                Funcoes.mensagem(this, "As senhas informadas não conferem, tente novamente.", Funcoes.MENSAGEM_ERRO);
                textSenhaNova.selectAll();
                ScreenUtil.requisitarFoco(textSenhaNova);
                return false;
            }

            // With the parameter N > 0, the new password is compared with the last N history rows;
            // for example, N = 3 rejects any of the three newest. With N <= 0, it is compared only
            // with the current password typed.
            if (ParametrosGerais.getValidarSenhasRepitidas() > 0) {
                senhasAnteriores = buscaSenhasAnterioresUsuario(login, ParametrosGerais.getValidarSenhasRepitidas());
                if (null != senhasAnteriores && !senhasAnteriores.isEmpty()) {
                    for (String senhaRepitida : senhasAnteriores) {
                        if (String.valueOf(textSenhaNova.getPassword()).equals(senhaRepitida)) {
                            Funcoes.mensagem(this, "Senha já utilizada. Digite novamente.",
                                    Funcoes.MENSAGEM_AVISO);
                            textSenhaNova.selectAll();
                            ScreenUtil.requisitarFoco(textSenhaNova);
                            return false;

                        }

                    }

                }
            } else {
                if (ParametrosGerais.getValidarSenhasRepitidas() <= 0
                        && String.valueOf(textSenhaNova.getPassword()).equals(String.valueOf(textSenhaAtual.getPassword()))) {
                    Funcoes.mensagem(this, "Senha já utilizada. Digite novamente.", Funcoes.MENSAGEM_AVISO);
                    textSenhaNova.selectAll();
                    ScreenUtil.requisitarFoco(textSenhaNova);
                    return false;
                }

            }

            // Complexity is checked only when the parameter is above 1. On failure this method
            // shows no message of its own; it only selects and focuses the field.
            if (ParametrosGerais.getQtdeCaracteresSenha() > 1
                    && !Funcoes.validaComplexidadeSenha(String.valueOf(textSenhaNova.getPassword()))) {
                textSenhaNova.selectAll();
                ScreenUtil.requisitarFoco(textSenhaNova);
                return false;
            }
        } else if (textSenhaNova.getPassword().length > 0) {
            Funcoes.mensagem(this, "A senha não foi informada.", Funcoes.MENSAGEM_ERRO);
            textSenhaAtual.selectAll();
            ScreenUtil.requisitarFoco(textSenhaAtual);
            return false;
        }

        // Repeats the main-password sequence for the coletador fields, without any history lookup.
        // Repeats are rejected only against the typed current coletador password, and only when
        // the repeat parameter is 0 or less.
        if (temSenhaColetador) {
            // Entered when the current coletador field has characters or when Funcoes.textoVazio
            // says the new one is not empty. The else-if below therefore runs only when textoVazio
            // treats a non-empty new value as empty.
            if (textSenhaAtualColetador.getPassword().length > 0 || !Funcoes.textoVazio(String.valueOf(textSenhaNovaColetador.getPassword()))) {
                try {
                    isSenhaAtualValida = new UsuarioService().verificaSenhaColetadorUsuario(login, StringUtil.converteArrayCharString(textSenhaAtualColetador.getPassword()));
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível verificar a senha de coletador atual do usuário.\n" + e.getMessage(), e.getStackTrace());
                }
                if (!isSenhaAtualValida) {
                    Funcoes.mensagem(this, "A senha de coletador atual é incorreta.", Funcoes.MENSAGEM_ERRO);
                    textSenhaAtualColetador.selectAll();
                    ScreenUtil.requisitarFoco(textSenhaAtualColetador);
                    return false;
                }

                if (textSenhaNovaColetador.getPassword().length == 0 || Funcoes.textoVazio(String.valueOf(textSenhaNovaColetador.getPassword()))) {
                    Funcoes.mensagem(this, "A nova senha de coletador não foi informada.", Funcoes.MENSAGEM_ERRO);
                    textSenhaNovaColetador.selectAll();
                    ScreenUtil.requisitarFoco(textSenhaNovaColetador);
                    return false;
                }
                if (!String.valueOf(textSenhaNovaColetador.getPassword()).equals(String.valueOf(textConfirmarColetador.getPassword()))) {
                    Funcoes.mensagem(this, "As senhas de coletador informadas não conferem, tente novamente.", Funcoes.MENSAGEM_ERRO);
                    textSenhaNovaColetador.selectAll();
                    ScreenUtil.requisitarFoco(textSenhaNovaColetador);
                    return false;
                }

                if (ParametrosGerais.getValidarSenhasRepitidas() <= 0
                        && String.valueOf(textSenhaNovaColetador.getPassword()).equals(String.valueOf(textSenhaAtualColetador.getPassword()))) {
                    Funcoes.mensagem(this, "Senha já utilizada. Digite novamente.", Funcoes.MENSAGEM_AVISO);
                    textSenhaNovaColetador.selectAll();
                    ScreenUtil.requisitarFoco(textSenhaNovaColetador);
                    return false;
                }
            } else if (textSenhaNovaColetador.getPassword().length > 0) {
                Funcoes.mensagem(this, "A senha de coletador não foi informada.", Funcoes.MENSAGEM_ERRO);
                textSenhaAtualColetador.selectAll();
                ScreenUtil.requisitarFoco(textSenhaAtualColetador);
                return false;
            }
        }
        // Reached when every applicable check passed, for example when only the main fields were
        // filled for a user without the coletador flag.
        return true;
    }

    /**
     * Reads up to quantidadeSenhas stored passwords for the given usr_codigo, newest first by
     * usn_codigo.
     */
    private ArrayList<String> buscaSenhasAnterioresUsuario(String usuario, int quantidadeSenhas) {
        StringBuilder bui = new StringBuilder();
        bui.append("select usn_senha from usuariosenhas ");
        bui.append(" where usr_codigo = ?");
        bui.append(" order by usn_codigo desc ");
        // The count is appended as text rather than bound as a parameter, so 3 produces " limit
        // 3".
        bui.append(" limit ").append(quantidadeSenhas);
        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = st.getConnection().prepareStatement(bui.toString());
            // The login string passed in is bound as the usr_codigo value.
            ps.setString(1, usuario);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Rows are appended to the senhasAnteriores field, and that same list is returned.
                senhasAnteriores.add(rs.getString("usn_senha"));
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as senhas do usuário", e.getStackTrace());
        } finally {
            // The result set and the prepared statement are closed in separate try blocks, so a
            // failure closing one does not skip closing the other.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return senhasAnteriores;
    }
}
