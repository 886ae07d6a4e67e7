/*
 * A dialog where the user fills values for the fields of a standalone stock label and sets how
 * many labels to print. `setCamposPossiveis` puts in the table each candidate field found in the
 * label layout text, with an empty value. Pressing space on a table row copies its field and value
 * into the edit boxes, and the small OK button writes the edited value back through
 * `adicionarTabela`. The dialog's own confirmation first requires a quantity. Afterwards the
 * caller reads `getModeloDados`, a one-row model with the field names as columns, together with
 * `getQuantidade`. The static `getLayoutEtiqueta` loads the layout text these fields are matched
 * against.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Janela de preenchimento de dados para etiqueta avulsa do estoque
 **/
class PreencherDadosEtiquetaAvulsa
extends AbstractDialogoOKCancelar {


    private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Campo", "Valor"});
    private JTable table = new JTable(modelo);
    private TTextField textCampo = new TTextField();
    private TTextField textValor = new TTextField();
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'K', this);
    private TTextField textQuantidade = new TTextField(3, TTextField.INTEIRO);

    /**
     * Fields that matched the layout, kept in the order of the array given to
     * `setCamposPossiveis`; only `montaTela` clears it.
     */
    private ArrayList<String> camposLocalizados = new ArrayList<String>();


    public PreencherDadosEtiquetaAvulsa(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }
    private void montaTela() {
	modelo.clear();
	camposLocalizados.clear();
	
	// The field name cannot be typed; it arrives only from a table row through the space key, so
	// edits target rows that already exist.
	textCampo.setEditable(false);

	JPanel p = getPanelCentral();
	p.setLayout(new GridBagLayout());

	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.weightx = 0D;
	c.weighty = 0D;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;

	p.add(new JLabel("Campo"), c);

	c.gridx++;
	p.add(new JLabel("Valor"), c);

	c.gridx = 0;
	c.gridy = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1D;

	textCampo.setPreferredSize(new Dimension(70, 20));
	textCampo.setMinimumSize(new Dimension(70, 20));
	p.add(textCampo, c);

	c.gridx = 1;

	textValor.setPreferredSize(new Dimension(70, 20));
	textValor.setMinimumSize(new Dimension(70, 20));
	p.add(textValor, c);
	
	c.gridx = 2;
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0D;
	buttonOK.setPreferredSize(new Dimension(40, 20));
	buttonOK.setMinimumSize(new Dimension(40, 20));
	buttonOK.setMaximumSize(new Dimension(40, 20));
	p.add(buttonOK, c);

	c.gridx = 0;
	c.gridy = 2;
	c.fill = GridBagConstraints.BOTH;
	c.weightx = 1D;
	c.weighty = 1D;
	// Spans all three columns (field, value and button) so the table runs the full width below
	// them.
	c.gridwidth = 3;
	p.add(new JScrollPane(table), c);

	c.gridx = 0;
	c.gridy = 3;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1D;
	c.weighty = 0D;
	c.gridwidth = 3;
	
	JPanel pf = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	textQuantidade.setPreferredSize(new Dimension(100, 20));
	textQuantidade.setMinimumSize(new Dimension(100, 20));
	textQuantidade.setMaximumSize(new Dimension(100, 20));
	
	pf.add(new JLabel("Quantidade:"));
	pf.add(textQuantidade);
	
	p.add(pf, c);

	setSize(new Dimension(380, 350));
	
	// The quantity defaults to 1, which matches the fallback used in `getQuantidade`.
	textQuantidade.setText("1");
	
	// Evento de teclado para o grid
	table.addKeyListener(new KeyAdapter() {
	    // Works only while a row is selected: space copies that row's field and value into the
	    // edit boxes and puts focus on the value, ready for editing.
	    public void keyPressed(KeyEvent e) {
		if (table.getSelectedRow() > -1) {
		    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			textCampo.setText(modelo.getValueAt(table.getSelectedRow(), 0).toString());
			textValor.setText(modelo.getValueAt(table.getSelectedRow(), 1).toString());
			ScreenUtil.requisitarFoco(textValor);
		    }
		}
	    }
	});
    }
    /**
     * An empty quantity blocks confirmation and returns focus to the field; otherwise the parent
     * dialog's normal OK handling decides.
     */
    protected boolean acaoOk() {
	if (Funcoes.textoVazio(textQuantidade)) {
	    Funcoes.mensagem(this, "Quantidade não informada", JOptionPane.INFORMATION_MESSAGE);
	    ScreenUtil.requisitarFoco(textQuantidade);
	    return false;
	}
	return super.acaoOk();
    }
    public void setCamposPossiveis(String[] campos, String layout) {
	if (campos != null && !Funcoes.textoVazio(layout)) {
	    // Verifica a ocorrencia dos campos no layout informado
	    for (String campo : campos) {
		// The match is a case-insensitive substring search. For example, campos {"nome", "data"}
		// against a layout containing "NOME" but not "DATA" keeps only "nome".
		if (layout.toUpperCase().indexOf(campo.toUpperCase()) > -1) {
		    camposLocalizados.add(campo);
		}
	    }
	}
	
	// preenche os campos
	if (camposLocalizados.size() > 0) {
	    for (String s : camposLocalizados) {
		modelo.addLine(new String[] {s, ""});
	    }
	}
    }
    /**
     * Finds the row whose first column equals the field name. If found, only its value is
     * replaced; if not, a new row is appended when the name is non-empty. An empty table always
     * gets a new row. The edit boxes are then cleared and focus goes back to the table for the
     * next pick.
     */
    private void adicionarTabela() {
	if (modelo.getRowCount() == 0) {
	    modelo.addLine(new String[] {textCampo.getText(), textValor.getText()});
	} else {

	    // Verificar se o valor, que está sendo acrescentado já existe, e add ou modifica
	    int pos = modelo.localizar(0, textCampo.getText());

	    if (pos > -1) {
		modelo.setValueAt(textValor.getText(), pos, 1);
	    } else {
		if (!Funcoes.textoVazio(textCampo.getText())) {
		    modelo.addLine(new String[] {textCampo.getText(), textValor.getText()});
		}
	    }
	}

	textCampo.clear();
	textValor.clear();

	ScreenUtil.requisitarFoco(table);
    }
    /**
     * The small OK button next to the value field only updates the table; every other action goes
     * to the parent dialog.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == buttonOK) {
	    adicionarTabela();
	} else {
	    super.actionPerformed(e);
	}
    }
    /**
     * Builds the query with the branch and the layout code from the general parameters
     * concatenated into it, then returns the first selected column of the first row. It returns ""
     * when there is no row, or after showing the error when any exception occurs. The second
     * selected column is not read.
     */
    public static String getLayoutEtiqueta(Statement st, String filial) {
	StringBuilder buf = new StringBuilder();
	buf.append(" select lay_etiquetaestoque ");
	buf.append("       ,lay_tipoetiquetaestoque ");
	buf.append("   from layout ");
	buf.append("  where fil_codigo = ").append(filial);
	buf.append("    and lay_codigo = ").append(String.valueOf(ParametrosGerais.getLayCodigo()));

	try {
	    ResultSet rs = Conexao.executeQuery(st, buf.toString());
	    if (!rs.next()) {
		return "";
	    }
	    return rs.getString(1);
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
	    return "";
	}
    }
    public ModeloGridTable getModeloDados() {
	// The field names in column 0 become the column names of the model that is returned.
	String[] campos = new String[modelo.getRowCount()];

	for (int i = 0; i < modelo.getRowCount(); i++) {
	    campos[i] = modelo.getValueAt(i, 0).toString();
	}
	
	ModeloGridTable retorno = new ModeloGridTable(campos);
	Object[] o = new Object[campos.length];
	
	for (int i = 0; i < campos.length; i++) {
	    String s = campos[i];
	    // `localizar` returns the first matching row, so if a field name appears twice, both
	    // columns get the first row's value.
	    int pos = modelo.localizar(0, s);
	    if (pos > -1) {
		o[i] = modelo.getValueAt(pos, 1);
	    }
	}
	
	// The returned model always holds exactly one row, carrying every field's value.
	retorno.addLine(o);
	
	return retorno;
    }
    public int getQuantidade() {
	// Text that is not numeric falls back to 1; `acaoOk` has already ruled out an empty field.
	return (Funcoes.isNumeric(textQuantidade.getText())) ? Integer.parseInt(textQuantidade.getText()) : 1;
    }
}
