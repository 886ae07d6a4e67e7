/*
 * A modal dialog takes a starting sample ID, asks the InterfaceListener for the samples from that
 * ID on, and transmits them one by one through the rack tab. localizaAmostras returns a map from a
 * key to a string array: the first entry is the full sample code, and the second is joined after
 * the key to form the rack position. enviar splits each code by the configured branch, request and
 * tube digit counts and passes the parts to transmiteRequisicao on the tab, which must be an
 * AbaExamesNaoEnviadosRack.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RequisicaoOdbc extends JDialog implements ActionListener {

    private AbstractInterfaceamento equip;
    private InterfaceListener listener;
    private JPanel panelRoot = new JPanel(new GridBagLayout());
    private PanelAbaAbstrata aba;

    private TTextField textIdLocalizacaoOdbc = ComponenteFactory.novoTTextField(12, 1);

    private JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar", 'e', this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);

    public RequisicaoOdbc(JFrame parent, AbstractInterfaceamento equip, InterfaceListener listener, PanelAbaAbstrata aba) {
        super(parent);
        this.equip = equip;
        this.listener = listener;
        this.aba = aba;
        // The title-bar close button does nothing; the dialog hides only through Cancelar or an
        // enviar that returns true.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        configTela();
    }

    private void configTela() {
        setPreferredSize(new Dimension(170, 100));
        setTitle("Lote");
        // Being modal, the caller's setVisible(true) blocks until actionPerformed hides the
        // dialog.
        setModal(true);
        setResizable(false);
        setLayout(new BorderLayout());


        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("ID da Amostra inicial"), c);
  
        textIdLocalizacaoOdbc.setPreferredSize(new Dimension(155, 20));
        textIdLocalizacaoOdbc.setMinimumSize(new Dimension(155, 20));
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        panelRoot.add(textIdLocalizacaoOdbc, c);

        buttonEnviar.setPreferredSize(new Dimension(65, 25));
        buttonEnviar.setMinimumSize(new Dimension(65, 25));

        panelButton.add(buttonEnviar);
        panelButton.add(buttonCancelar);

        c.gridx = 0;
        c.gridy++;
        c.weighty = 0;
        panelRoot.add(panelButton, c);

        add(panelRoot, BorderLayout.CENTER);

        Funcoes.montaEnter(panelRoot);
        pack();
        setLocationRelativeTo(null);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonCancelar) {
            setVisible(false);
        } else if (e.getSource() == buttonEnviar) {
            if(enviar()) {
                setVisible(false);
            }
        }
    }


    /**
     * Returns false only for an empty ID, which keeps the dialog open; once the lookup runs it
     * returns true, even when every sample was skipped or failed.
     */
    private boolean enviar() {
        if(Funcoes.textoVazio(textIdLocalizacaoOdbc)) {
            Funcoes.mensagem(this, "Id inicial não preenchido", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }
        Map<String, String[]> pacientes = listener.localizaAmostras(textIdLocalizacaoOdbc.getText());
        // Entries are handled independently: a short code or a SQLException is reported, and the
        // loop goes on to the next entry.
        for (String key : pacientes.keySet()) {
            String[] paciente = pacientes.get(key);
            String req_codigo = paciente[0];
            int digitosTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Codes shorter than branch plus request plus tube digits are reported through the
            // listener and skipped, since the substrings below need that length.
            if(req_codigo.trim().length()<digitosTubo) {
                  listener.fireExcecaoEncontrada(String.format("Tamanho do id da amostra menor que o da configuração %s ", req_codigo));
                continue;
            }
            // With 2 branch, 6 request and 2 tube digits, "0112345603" gives fil_codigo "01",
            // req_codigo "123456" and rec_codigo "03"; rec_codigo takes everything after the
            // request digits, so extra characters stay in it.
            String fil_codigo  = req_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
            req_codigo         = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo  = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            req_codigo         = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            
            // The rack position is the map key and the second array entry joined by a caret, e.g.
            // key "R1" and "5" give "R1^5".
            String rackPos = String.format("%s^%s",key, paciente[1]);
            
            try {
                ((AbaExamesNaoEnviadosRack)aba).transmiteRequisicao(fil_codigo, req_codigo, rec_codigo, rackPos);
            } catch (SQLException e) {
             ErrorLogger.mostraMensagem(this, e.getMessage(),e.getStackTrace(),"RequisicaoOdbc (121)");
            }
            
        }
        return true;
    }
}
