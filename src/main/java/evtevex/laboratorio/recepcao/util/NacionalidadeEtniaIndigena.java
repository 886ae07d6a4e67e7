/*
 * Dialog that collects a patient's nationality code and, for indigenous patients, an indigenous
 * ethnicity code. Typing a code and leaving the field looks up its description in the
 * nacionalidade or etniaindigena table, while the search buttons fill in both code and description
 * from a Pesquisas lookup. The ethnicity row is enabled only when the RacaCorPaciente given at
 * construction is INDIGENA. On OK, validaCampos normalises the fields, and the codes are stored
 * through setCodNacionalidade and setCodEtnia, which callers then read with the getters.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NacionalidadeEtniaIndigena extends AbstractDialogoOKCancelar {
    private final static String titulo = "Dados complementares";
    /**
     * Shown when a numeric code has no row or has an empty description; validaCampos and
     * setCodEtnia compare against this exact text.
     */
    private final static String NAO_LOCALIZADO = "N\u00e3o localizado";
    /**
     * Gates the Cancelar path in actionPerformed; when it is false, pressing Cancelar does
     * nothing.
     */
    private boolean usuarioPodeCancelar = true;
    private boolean cancelado = false;
    private TTextField textNumNacionalidade = new TTextField(3,TTextField.INTEIRO);
    private TTextField textNacionalidade = new TTextField();
    private JButton buttonNacionalidade = new JButton();
    private TTextField textNumEtnia = new TTextField(4,TTextField.INTEIRO);
    private TTextField textEtnia = new TTextField();
    private JButton buttonEtnia = new JButton();
    /**
     * Hold the codes last stored through the setters and stay 0 until a setter runs.
     */
    private int codigoNacionalidade;
    private int codigoEtnia;
    private RacaCorPaciente racaCorPaciente;

    /**
     * Chooses the constructor from the owner's type. Any owner that is not a Dialog is cast to
     * Frame, so other types fail with ClassCastException.
     */
    public static NacionalidadeEtniaIndigena novaInstancia(Object owner, RacaCorPaciente rcp) {
        if (owner instanceof Dialog) {
            return new NacionalidadeEtniaIndigena((Dialog)owner, titulo, rcp);
        }
        return new NacionalidadeEtniaIndigena((Frame)owner, titulo, rcp);
    }

    public NacionalidadeEtniaIndigena(Dialog pai, String titulo, RacaCorPaciente rcp) {
        super(pai, titulo);
        // racaCorPaciente must be set before montaTela, which reads it to enable the ethnicity
        // row; a null value makes that call throw.
        racaCorPaciente = rcp;
        montaTela();
        // Failures in jbInit are only printed, which can leave a dialog without its lookup
        // listeners.
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public NacionalidadeEtniaIndigena(Frame pai, String titulo, RacaCorPaciente rcp) {
        super(pai, titulo);
        racaCorPaciente = rcp;
        montaTela();
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if(o == buttonOK || o == buttonCancelar) {
            ok = o == buttonOK;
            if (!ok && usuarioPodeCancelar) {
                cancelado = true;
                acaoCancelar();
                dispose();
            }
            else if(ok && acaoOk()) {
                validaCampos();
                setCodNacionalidade(Integer.valueOf(textNumNacionalidade.getText()));
                // Ethnicity is stored only when a code remains after validaCampos, which clears a
                // not-found one; otherwise codigoEtnia keeps its earlier value.
                if (!Funcoes.textoVazio(textNumEtnia.getText())) {
                    setCodEtnia(Integer.valueOf(textNumEtnia.getText()));
                }
                dispose();
            }
        }
    }

    private void montaTela() {
        montaBotoes();
        setSize(new Dimension(550, 150));
        setLocationRelativeTo(getParent());
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
        setResizable(false);

        JPanel panelCentro = getPanelCentral();
        panelCentro.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        //// Nacionalidade
        c.gridx = 0;
        // The grid has two rows of four columns: label, code field, search button and description.
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.insets = new Insets(1,1,0,0);
        panelCentro.add(new JLabel("Nacionalidade:"), c);
        c.gridx++;
        panelCentro.add(textNumNacionalidade, c);
        c.gridx++;
        panelCentro.add(buttonNacionalidade, c);
        c.gridx++;
        panelCentro.add(textNacionalidade, c);
        //// Etnia
        c.gridx = 0;
        c.gridy++;
        panelCentro.add(new JLabel("Etnia Ind\u00edgena:"), c);
        c.gridx++;
        panelCentro.add(textNumEtnia, c);
        c.gridx++;
        panelCentro.add(buttonEtnia, c);
        c.gridx++;
        panelCentro.add(textEtnia, c);
        // Only INDIGENA enables the ethnicity row; for any other value setCodEtnia also clears the
        // row and stores 0.
        boolean indigena = racaCorPaciente.equals(RacaCorPaciente.INDIGENA);
        textNumEtnia.setEnabled(indigena);
        buttonEtnia.setEnabled(indigena);
        textEtnia.setEnabled(indigena);
    }

    private void montaBotoes() {
        Dimension d = null;
        textNumNacionalidade.setPreferredSize(new Dimension(60, 20));
        // Minimum size equals preferred size so that GridBagLayout, which falls back to minimum
        // sizes when space is short, does not collapse the fields.
        textNumNacionalidade.setMinimumSize(textNumNacionalidade.getPreferredSize());

        textNacionalidade.setPreferredSize(new Dimension(350, 20));
        textNacionalidade.setEditable(false);
        textNacionalidade.setMinimumSize(textNacionalidade.getPreferredSize());

        buttonNacionalidade.setPreferredSize(d = new Dimension(20, 20));
        buttonNacionalidade.setMaximumSize(d);
        buttonNacionalidade.setMinimumSize(d);
        buttonNacionalidade.setText("");
        // Search buttons take no focus, so clicking one does not fire the code field's focusLost
        // lookup.
        buttonNacionalidade.setFocusable(false);
        Funcoes.imagemPesquisa(buttonNacionalidade);

        textNumEtnia.setPreferredSize(new Dimension(60, 20));
        textNumEtnia.setMinimumSize(textNumEtnia.getPreferredSize());

        textEtnia.setPreferredSize(new Dimension(350, 20));
        textEtnia.setEditable(false);
        textEtnia.setMinimumSize(textEtnia.getPreferredSize());

        buttonEtnia.setPreferredSize(d = new Dimension(20, 20));
        buttonEtnia.setMaximumSize(d);
        buttonEtnia.setMinimumSize(d);
        buttonEtnia.setText("");
        buttonEtnia.setFocusable(false);
        Funcoes.imagemPesquisa(buttonEtnia);
    }

    private void validaCampos() {
        // An empty or not-found nationality falls back to code 10. For example, typing 999 with no
        // matching row shows NAO_LOCALIZADO, and OK then stores 10.
        if (textNacionalidade.getText().equals(NAO_LOCALIZADO) || Funcoes.textoVazio(textNacionalidade.getText())) {
            textNumNacionalidade.setText("10");
        }
        // A not-found ethnicity is wiped so that actionPerformed skips setCodEtnia; an empty one
        // is left as it is.
        if (textEtnia.getText().equals(NAO_LOCALIZADO)) {
            textNumEtnia.setText("");
            textEtnia.setText("");
        }
        
    }

    public void jbInit() throws Exception {
        textNumNacionalidade.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Each lookup runs when its code field loses focus. Clearing the nationality code
                // blanks only the description and leaves codigoNacionalidade unchanged.
                if (!Funcoes.textoVazio(textNumNacionalidade.getText())) {
                    String descricao = buscaNacionalidade(textNumNacionalidade.getText());
                    textNacionalidade.setText(descricao);
                }
                else {
                    textNacionalidade.setText("");
                }
            }
        });
        textNumEtnia.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(textNumEtnia.getText())) {
                    String descricao = buscaEtnia(textNumEtnia.getText());
                    textEtnia.setText(descricao);
                }
                else {
                    // An emptied ethnicity code also resets the stored code to 0 through
                    // setCodEtnia.
                    textEtnia.setText("");
                    setCodEtnia(0);
                }
            }
        });
        buttonNacionalidade.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pesquisaNacionalidade();
            }
        });
        buttonEtnia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pesquisaEtnia();
            }
        });
    }

    public String buscaNacionalidade(String codigo) {
        String retorno = "";
        long numero;
        try {
            // A null or non-numeric code returns "" without querying. Trimming and parsing also
            // normalise the code, so " 010" queries nli_codigo = 10.
            numero = Long.parseLong(codigo.trim());
        } catch (NumberFormatException e) {
            return retorno;
        } catch (NullPointerException e) {
            return retorno;
        }
        StringBuilder buf = new StringBuilder();
        // Appending the parsed long keeps the SQL text to digits only.
        buf.append(" select nli_descricao from nacionalidade where nli_codigo = ").append(numero);
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQueryPerformance(st, buf.toString());
            if (rs.next()) {
                retorno = rs.getString("nli_descricao");
            }
            // No row and an empty description both become NAO_LOCALIZADO. On SQLException the
            // trace is printed and "" is returned, and the statement is closed in every case.
            if(Funcoes.textoVazio(retorno)) {
                retorno = NAO_LOCALIZADO;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Same flow as buscaNacionalidade, using etniaindigena.ein_codigo and ein_descricao.
     */
    public String buscaEtnia(String codigo) {
        String retorno = "";
        long numero;
        try {
            numero = Long.parseLong(codigo.trim());
        } catch (NumberFormatException e) {
            return retorno;
        } catch (NullPointerException e) {
            return retorno;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" select ein_descricao from etniaindigena where ein_codigo = ").append(numero);
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQueryPerformance(st, buf.toString());
            if (rs.next()) {
                retorno = rs.getString("ein_descricao");
            }
            if(Funcoes.textoVazio(retorno)) {
                retorno = NAO_LOCALIZADO;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    private void pesquisaNacionalidade() {
        // A null result means nothing was chosen, and the fields are left untouched. Otherwise
        // code and description come straight from the result, because setting text does not fire
        // focusLost.
        Hashtable resultado = Pesquisas.nacionalidades(this, true);
        if(resultado != null) {
            textNumNacionalidade.setText(resultado.get("nli_codigo").toString());
            textNacionalidade.setText(resultado.get("nli_descricao").toString());
        }
        textNumNacionalidade.requestFocus();
    }

    private void pesquisaEtnia() {
        Hashtable resultado = Pesquisas.etnias(this, true);
        if(resultado != null) {
            textNumEtnia.setText(resultado.get("ein_codigo").toString());
            textEtnia.setText(resultado.get("ein_descricao").toString());
        }
        textNumNacionalidade.requestFocus();
    }

    public int getCodNacionalidade() {
        return codigoNacionalidade;
    }

    public void setCodNacionalidade(int codigoNacionalidade) {
        // Code 0 is shown as "010" and looked up, yet 0 is what gets stored, so
        // getCodNacionalidade returns 0. Any other value is shown, looked up and stored as it is.
        if (codigoNacionalidade == 0) {
            textNumNacionalidade.setText("010");
            textNacionalidade.setText(buscaNacionalidade("010"));
        }
        else {
            textNumNacionalidade.setText(String.valueOf(codigoNacionalidade));
            textNacionalidade.setText(buscaNacionalidade(String.valueOf(codigoNacionalidade)));
        }
        this.codigoNacionalidade = codigoNacionalidade;
    }

    public int getCodEtnia() {
        return codigoEtnia;
    }

    public void setCodEtnia(int codigoEtnia) {
        // For a non-indigenous patient the ethnicity fields end up empty and the code is 0,
        // whatever value is passed.
        if (!racaCorPaciente.equals(RacaCorPaciente.INDIGENA)) {
            textNumEtnia.setText("");
            textEtnia.setText("");
            this.codigoEtnia = 0;
            return;
        }
        // The not-found check reads the description left by the previous lookup before that
        // description is replaced. When the check fails, or the code is 0, the code field is
        // blanked and 0 is stored, while the description text is left as it was.
        if (codigoEtnia != 0 && !textEtnia.getText().equals(NAO_LOCALIZADO)) {
            textNumEtnia.setText(String.valueOf(codigoEtnia));
            textEtnia.setText(buscaEtnia(String.valueOf(codigoEtnia)));
        }
        else {
            textNumEtnia.setText("");
            codigoEtnia = 0;
        }
        this.codigoEtnia = codigoEtnia;
    }
}
