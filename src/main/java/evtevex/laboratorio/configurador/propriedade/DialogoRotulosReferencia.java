/*
 * Modal dialog for editing a list of titled reference labels, each holding an initial and a final
 * integer value. Items arrive as XML strings through setItens, are held as ObjetoRotuloReferencia
 * objects in the list model, and leave as XML strings from getItens once the caller has checked
 * ok(). The user adds titles by name and selects one to load its two values into the text fields.
 * Definir stores the edited values on that object, and the Delete key removes the selected title.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.DocumentoNumero;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DialogoRotulosReferencia extends JDialog implements ActionListener
{
    private JTextField textTitulo = new JTextField();
    private JButton buttonAdicionar = ComponenteFactory.novoJButton("Adicionar", 'A', this);
    /**
     * Holds ObjetoRotuloReferencia objects; every read below casts to that type.
     */
    private DefaultListModel modelTitulos = new DefaultListModel();
    private JList listTitulos = new JList(modelTitulos);
    private JTextField textInicial = new JTextField();
    private JTextField textFinal = new JTextField();
    private JButton buttonDefinir = ComponenteFactory.novoJButton("Definir", 'D', this);
    private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    private boolean ok;

    //------------------------------------------------------------------------------
    public static DialogoRotulosReferencia novaInstancia(Object pai)
    {
        // Picks the constructor by the parent's runtime type; any other parent, null included,
        // gives null.
        if (pai instanceof Frame){
            return new DialogoRotulosReferencia((Frame)pai);
        } else if (pai instanceof Dialog){
            return new DialogoRotulosReferencia((Dialog)pai);
        }
        return null;
    }

    //------------------------------------------------------------------------------
    public DialogoRotulosReferencia(Frame pai)
    {
        super(pai, "Rótulos", true);
        iniciar();
    }

    //------------------------------------------------------------------------------
    public DialogoRotulosReferencia(Dialog pai)
    {
        super(pai, "Rótulos", true);
        iniciar();
    }

    //------------------------------------------------------------------------------
    public void setItens(List<String> itens)
    {
        // Appends to whatever the model already holds, so a second call adds the items again
        // instead of replacing them; a null list is ignored.
        if (itens != null){
            for (String xml : itens){
                modelTitulos.addElement(ObjetoRotuloReferencia.newFromXML(xml));
            }
        }
    }

    //------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e)
    {
        Object o = e.getSource();
        if (o == buttonOk || o == buttonCancelar){
            ok = o == buttonOk;
            dispose();
        }
        else if (o == buttonAdicionar){            
            // Blank or whitespace-only titles do nothing and leave the text in place. Any other
            // title is compared trimmed and case-insensitively, so with "Alto" present, " alto "
            // is not added, though the field is still cleared and refocused.
            if (textTitulo.getText().trim().length() > 0){
                boolean podeAdicionar = true;
                for (int i = 0; i < modelTitulos.getSize(); i++){
                    if (((ObjetoRotuloReferencia)modelTitulos.get(i)).getTitulo().equalsIgnoreCase(textTitulo.getText().trim())){
                        podeAdicionar = false;
                        break;
                    }
                }
                if (podeAdicionar){
                    modelTitulos.addElement(new ObjetoRotuloReferencia(textTitulo.getText().trim()));
                }
                textTitulo.setText("");
                textTitulo.grabFocus();
                return;
            }
        }
        else if (o == buttonDefinir){
            // With no selection, the typed values are dropped without any message.
            if (listTitulos.getSelectedIndex() > -1){
                ObjetoRotuloReferencia of = (ObjetoRotuloReferencia)modelTitulos.get(listTitulos.getSelectedIndex());
                try {
                    // Both values are parsed before either setter runs, so one bad field leaves
                    // the object unchanged and only the message is shown; a good pair updates the
                    // object in place inside the model.
                    int inicial = Integer.parseInt(textInicial.getText());
                    int valorFinal = Integer.parseInt(textFinal.getText());
                    of.setValorInicial(inicial);
                    of.setValorFinal(valorFinal);
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(this, "Os valores devem ser números inteiros.");
                }
            }
        }
    }

    //------------------------------------------------------------------------------
    public List<String> getItens()
    {
        // Serializes each entry in list order, e.g. title A with 1 and 5 gives
        // <rotuloreferencia><titulo>A</titulo><inicial>1</inicial><final>5</final></rotuloreferencia>,
        // the same kind of string setItens reads.
        ArrayList<String> retorno = new ArrayList<>();
        ObjetoRotuloReferencia of;
        StringBuilder b;
        for (int i = 0; i < modelTitulos.getSize(); i++){
            of = (ObjetoRotuloReferencia)modelTitulos.get(i);
            b = new StringBuilder();
            b.append("<rotuloreferencia>");
                b.append("<titulo>").append(of.titulo).append("</titulo>");
                b.append("<inicial>").append(of.valorInicial).append("</inicial>");
                b.append("<final>").append(of.valorFinal).append("</final>");
            b.append("</rotuloreferencia>");
            retorno.add(b.toString());
        }
        return retorno;
    }

    //------------------------------------------------------------------------------
    public boolean ok()
    {
        return ok;
    }

    //------------------------------------------------------------------------------
    private void iniciar()
    {
        JPanel panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3), BorderFactory.createEtchedBorder());
        panel.add(buttonOk);
        panel.add(buttonCancelar);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.SOUTH);
        getContentPane().add(panel = new JPanel(new BorderLayout()), BorderLayout.CENTER);
        textTitulo.setPreferredSize(new Dimension(200, 20));
        buttonAdicionar.setPreferredSize(new Dimension(100, 20));
        listTitulos.setFixedCellWidth(80);
        JScrollPane scrollTitulos = new JScrollPane(listTitulos);
        scrollTitulos.setPreferredSize(new Dimension(160, 190));
        // Top row holds the title label, the title field and the Adicionar button.
        panel.add(
                ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 1, 1,
                    new Component[]{
                        new javax.swing.JLabel("Título:"),
                        textTitulo,
                        buttonAdicionar
                    }
                ),
                BorderLayout.NORTH
        );
        // The outer receiver is evaluated before the assignment inside the arguments, so the
        // factory's result lands in the centre panel, while panel afterwards refers to the new
        // titled Pontos panel that the following lines fill.
        panel.add(
                ComponenteFactory.novoJPanelBorderLayout(
                        panel = ComponenteFactory.novoJPanel(null, new TitledBorder("Pontos")),
                        null, null, null,
                        scrollTitulos
                ),
                BorderLayout.CENTER
        );
        // With a null layout the setBounds coordinates below are the only placement: labels at
        // y=15, fields at y=35, and the Definir button spanning both columns at y=56.
        panel.setLayout(null);
        JLabel labelInicial = new JLabel("Inicial");
        JLabel labelFinal = new JLabel("Final");
        textInicial.setDocument(new DocumentoNumero());
        textFinal.setDocument(new DocumentoNumero());
        labelInicial.setBounds(5, 15, 40, 20);
        labelFinal.setBounds(65, 15, 40, 20);
        textInicial.setBounds(5, 35, 60, 20);
        textFinal.setBounds(65, 35, 60, 20);
        buttonDefinir.setBounds(5, 56, 125, 20);
        panel.add(labelInicial);
        panel.add(labelFinal);
        panel.add(textInicial);
        panel.add(textFinal);
        panel.add(buttonDefinir);

        // Loads the selected object's values into the two fields; the guards keep get() in range
        // when the selection is cleared or the model is empty.
        listTitulos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (modelTitulos.getSize() > 0 && listTitulos.getSelectedIndex() > -1){
                    if (modelTitulos.get(listTitulos.getSelectedIndex()) != null){
                        ObjetoRotuloReferencia o = (ObjetoRotuloReferencia)modelTitulos.get(listTitulos.getSelectedIndex());
                        textInicial.setText(String.valueOf(o.getValorInicial()));
                        textFinal.setText(String.valueOf(o.getValorFinal()));
                    }
                }
            }
        });
        listTitulos.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Delete removes the selected entry, clears both value fields, and selects the
                // first remaining entry if there is one.
                if (e.getKeyCode() == KeyEvent.VK_DELETE && listTitulos.getSelectedIndex() > -1){
                    modelTitulos.remove(listTitulos.getSelectedIndex());
                    textInicial.setText("");
                    textFinal.setText("");
                    if (modelTitulos.getSize() > 0){
                        listTitulos.setSelectedIndex(0);
                    }
                }
            }
        });
        textInicial.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                // Re-checked after each key release: Definir is enabled only while both fields
                // hold an optional minus, digits, optional dot-separated digit groups and an
                // optional comma part, so "-12" enables it and an empty field disables it.
                buttonDefinir.setEnabled(
                            textInicial.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")
                            && textFinal.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")
                );
            }
        });
        // Same check as for textInicial, so editing either field updates the button.
        textFinal.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                buttonDefinir.setEnabled(
                            textInicial.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")
                            && textFinal.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")
                );
            }
        });
        
        pack();
        setSize(getPreferredSize());
        ScreenUtil.centralizar(DialogoRotulosReferencia.this);
    }
}
