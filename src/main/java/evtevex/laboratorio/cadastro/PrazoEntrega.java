/*
 * Edits, per branch (Variaveis.filialPadrao), the rows of the prazoentrega table in a Swing form
 * built on FrmCadPadrao. Each row holds a description, a day count, an entry time limit, delivery
 * times for working and non-working days, a "do not calculate, warn" flag and a seven-letter
 * routine string with one letter per weekday from Sunday to Saturday. A numeric status drives
 * which fields controlaCampos enables: 2 for a new record, 3 for editing, and 1 after save, cancel
 * or delete, which disables every field. Editing is a two-step flow: pesquisar puts a chosen code
 * into txtCodigo, and the focus-lost handler on that field loads the row. salvar validates the
 * form, turns the seven BotaoRotina states into letters and inserts or updates the row, while each
 * button cycles through six states on click and shows its state in a paired label.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Form class whose shared status value (1, 2 or 3) and field contents are read and changed by
 * every action method below.
 */
public class PrazoEntrega extends FrmCadPadrao {

    private JLabel labelHoraLimite = new JLabel("Hora limite para entrada:");
    private JLabel labelRotina = new JLabel("Rotina:");
    /**
     * txtHoraIni maps to prz_horaentrada, txtHoraUtil to prz_horasaida and txtHoraNaoUtil to
     * prz_horasaidasabado, both when loading and when saving.
     */
    private TTextField txtHoraIni = new TTextField(5, TTextField.HORA);
    private TTextField txtHoraUtil = new TTextField(5, TTextField.HORA);
    private TTextField txtDias = new TTextField(2, TTextField.INTEIRO);
    
    private TTextField txtHoraNaoUtil = new TTextField(5, TTextField.HORA);

    private JLabel labelCodigo = new JLabel("Código:");
    private TTextField txtCodigo = new TTextField(5, TTextField.INTEIRO);
    private TTextField txtDescricao = new TTextField(80);
    private JLabel labelDescricao = new JLabel("Descrição:");
    private JLabel labelDias = new JLabel("Dias:");
    private JLabel labelEntrega = new JLabel("Entrega:");
    private JLabel labelDiasUteis = new JLabel("Dias úteis:");
    private JLabel labelNaoUteis = new JLabel("Dias não úteis:");

    /**
     * When selected, controlaCampos disables the day count, the three times and the day buttons,
     * and validaCampos skips their checks. Its value is stored in prz_avisar.
     */
    private JCheckBox checkAvisarPaciente = new JCheckBox("Não calcular o prazo de entrega, marcar para avisar");

    /**
     * These labels start blank. Each is handed to a BotaoRotina, which writes the HTML description
     * of its current state into it.
     */
    private JLabel labelDomingo = new JLabel("");
    private JLabel labelSegunda = new JLabel("");
    private JLabel labelTerca = new JLabel("");
    private JLabel labelQuarta = new JLabel("");
    private JLabel labelQuinta = new JLabel("");
    private JLabel labelSexta = new JLabel("");
    private JLabel labelSabado = new JLabel("");

    /**
     * The buttons run from Sunday to Saturday, which is the same order as character positions 0 to
     * 6 of prz_prazo in the focus-lost loader and in salvar.
     */
    private BotaoRotina domingo = new BotaoRotina("Domingo", labelDomingo);
    private BotaoRotina segunda = new BotaoRotina("Segunda", labelSegunda);
    private BotaoRotina terca = new BotaoRotina("Terça", labelTerca);
    private BotaoRotina quarta = new BotaoRotina("Quarta", labelQuarta);
    private BotaoRotina quinta = new BotaoRotina("Quinta", labelQuinta);
    private BotaoRotina sexta = new BotaoRotina("Sexta", labelSexta);
    private BotaoRotina sabado = new BotaoRotina("Sábado", labelSabado);

    /**
     * Set by salvar to the code it wrote and returned by getRetornoParaPesquisa. It stays as the
     * last saved code until the next save.
     */
    private String retornoParaPesquisa = "";
	
	@Override
	public void defineAcessos() {
		// Long.parseLong drops the leading zero, so "0101900901" becomes 101900901. The three
		// codes differ from getModuloAcesso only in the last digit.
		setModuloAcesso(getModuloAcesso());

		setModuloInsere(Long.parseLong("0101900901"));		
		setModuloEdita(Long.parseLong("0101900902"));
		setModuloApaga(Long.parseLong("0101900903"));
	}
	
    /**
     * A failure in jbInit is shown through ErrorLogger instead of being thrown, so the form object
     * is still created. defineUpperCase runs afterwards in either case.
     */
    public PrazoEntrega() {
    	super();
        try {
            jbInit();
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "PrazoEntrega");
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    /**
     * Places every component at fixed pixel bounds, then wires the listeners and sets the initial
     * enabled state before the components are added to painelCentral.
     */
    public void jbInit() throws Exception {
        this.setName("PrazoEntrega");
        this.setLabelDescricao("Cadastro de prazo para cálculo da entrega dos exames");
        this.setLabelFormulario("Cadastro de prazo de entrega");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_prazo_entrega.jpg"));
        labelCodigo.setDisplayedMnemonic('D');
        labelCodigo.setLabelFor(txtCodigo);
        labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
        txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));
        txtCodigo.setName("txtCodigo");
        txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
        txtDescricao.setName("txtDescricao");
        labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
        labelDescricao.setLabelFor(txtDescricao);
        labelDescricao.setDisplayedMnemonic('R');
        checkAvisarPaciente.setBounds(new Rectangle(72, 51, 400, 16));
        checkAvisarPaciente.setName("checkAvisarPaciente");
        labelDias.setBounds(new Rectangle(7, 72, 50, 16));
        txtDias.setBounds(new Rectangle(72, 70, 69, 20));
        txtDias.setName("txtDias");
        labelHoraLimite.setBounds(new Rectangle(166, 72, 160, 14));
        txtHoraIni.setBounds(new Rectangle(323, 70, 70, 20));
        txtHoraIni.setName("txtHoraIni");
        labelEntrega.setBounds(new Rectangle(7, 93, 50, 16));
        labelDiasUteis.setBounds(new Rectangle(72, 93, 120, 16));
        txtHoraUtil.setBounds(new Rectangle(142, 91, 70, 20));
        txtHoraUtil.setName("txtHoraUtil");
        labelNaoUteis.setBounds(new Rectangle(228, 93, 120, 16));
        txtHoraNaoUtil.setBounds(new Rectangle(323, 91, 70, 20));
        txtHoraNaoUtil.setName("txtHoraNaoUtil");
        labelRotina.setBounds(new Rectangle(7, 121, 50, 14));
        // The buttons are stacked 45 pixels apart, from y 121 to 391, and each label below uses
        // the same y as its button at x 153.
        domingo.setBounds(new Rectangle(72, 121, 80, 20));
        segunda.setBounds(new Rectangle(72, 166, 80, 20));
        terca.setBounds(new Rectangle(72, 211, 80, 20));
        quarta.setBounds(new Rectangle(72, 256, 80, 20));
        quinta.setBounds(new Rectangle(72, 301, 80, 20));
        sexta.setBounds(new Rectangle(72, 346, 80, 20));
        sabado.setBounds(new Rectangle(72, 391, 80, 20));

        labelDomingo.setVerticalAlignment(SwingConstants.TOP);
        labelDomingo.setBounds(new Rectangle(153, 121, 300, 50));
        labelSegunda.setVerticalAlignment(SwingConstants.TOP);
        labelSegunda.setBounds(new Rectangle(153, 166, 300, 50));
        labelTerca.setVerticalAlignment(SwingConstants.TOP);
        labelTerca.setBounds(new Rectangle(153, 211, 300, 50));
        labelQuarta.setVerticalAlignment(SwingConstants.TOP);
        labelQuarta.setBounds(new Rectangle(153, 256, 300, 50));
        labelQuinta.setVerticalAlignment(SwingConstants.TOP);
        labelQuinta.setBounds(new Rectangle(153, 301, 300, 50));
        labelSexta.setVerticalAlignment(SwingConstants.TOP);
        labelSexta.setBounds(new Rectangle(153, 346, 300, 50));
        labelSabado.setVerticalAlignment(SwingConstants.TOP);
        labelSabado.setBounds(new Rectangle(153, 391, 300, 50));
        
        // Each click advances only its own button one step through the cycle in mudaStatus.
        domingo.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                mudaStatus(domingo);
            }
        });
        domingo.setName("domingo");
        segunda.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                mudaStatus(segunda);
            }
        });
        segunda.setName("segunda");
        terca.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                mudaStatus(terca);
            }
        });
        terca.setName("terca");
        quarta.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                mudaStatus(quarta);
            }
        });
        quarta.setName("quarta");
        quinta.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                mudaStatus(quinta);
            }
        });
        quinta.setName("quinta");
        sexta.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                mudaStatus(sexta);
            }
        });
        sexta.setName("sexta");
        sabado.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                mudaStatus(sabado);
            }
        });
        sabado.setName("sabado");
        
        // Toggling the checkbox reruns controlaCampos, so the time, day and routine fields switch
        // enabled state at once, without waiting for the next action.
        checkAvisarPaciente.addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(ItemEvent e) {
                controlaCampos();
            }
        });
        checkAvisarPaciente.setName("checkAvisarPaciente");

        // The initial enabled state comes from whatever getStatus returns at construction time.
        controlaCampos();

        painelCentral.add(labelCodigo, null);
        painelCentral.add(labelDescricao, null);
        painelCentral.add(txtCodigo, null);
        painelCentral.add(txtDescricao, null);
        painelCentral.add(labelDias, null);
        painelCentral.add(txtDias, null);
        painelCentral.add(labelHoraLimite, null);
        painelCentral.add(labelDiasUteis, null);
        painelCentral.add(labelRotina, null);
        painelCentral.add(labelEntrega, null);
        painelCentral.add(labelNaoUteis, null);
        painelCentral.add(txtHoraNaoUtil);
        painelCentral.add(txtHoraIni, null);
        painelCentral.add(txtHoraUtil, null);
        painelCentral.add(domingo);
        painelCentral.add(segunda);
        painelCentral.add(terca);
        painelCentral.add(quarta);
        painelCentral.add(quinta);
        painelCentral.add(sexta);
        painelCentral.add(sabado);
        painelCentral.add(labelDomingo);
        painelCentral.add(labelSegunda);
        painelCentral.add(labelTerca);
        painelCentral.add(labelQuarta);
        painelCentral.add(labelQuinta);
        painelCentral.add(labelSexta);
        painelCentral.add(labelSabado);
        painelCentral.add(checkAvisarPaciente);

        // Loads the record whose code the user typed or pesquisar filled in. It runs only for
        // non-empty numeric text, and that check happens before the text is concatenated into the
        // SQL. txtCodigo is enabled only in status 3, so in practice this runs while editing.
        txtCodigo.addFocusListener(new FocusAdapter() {
            @Override
			public void focusLost(FocusEvent e) {
                if (txtCodigo.getText().trim().length() > 0 && Funcoes.isNumeric(txtCodigo.getText().trim())) {
                    Statement st = Conexao.getStatement();
                    try {
                    	if (st != null) {
                    		StringBuffer buf = new StringBuffer("select prz_descricao, prz_dias, prz_horaentrada, prz_horasaida, ");
                    		// COALESCE makes a null prz_avisar read as false, so getBoolean never
                    		// sees a null flag.
                    		buf.append("prz_prazo, prz_horasaidasabado, COALESCE(prz_avisar, false) as avisar from prazoentrega where fil_codigo = ");
                    		buf.append(Variaveis.filialPadrao);
                    		buf.append(" and prz_codigo = ");
                    		buf.append(txtCodigo.getText());
                    		ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    		if (rs.next()) {
                    			txtDescricao.setText(rs.getString("prz_descricao"));
                    			txtDias.setText(rs.getString("prz_dias"));
                    			txtHoraIni.setText(rs.getString("prz_horaentrada"));
                    			txtHoraUtil.setText(rs.getString("prz_horasaida"));
                    			txtHoraNaoUtil.setText(rs.getString("prz_horasaidasabado"));
                    			checkAvisarPaciente.setSelected(rs.getBoolean("avisar"));

                    			// The routine string needs at least seven characters, one per day
                    			// from Sunday to Saturday. For example, "NRRRRRC" sets Sunday to
                    			// NAO_REALIZA, Monday to Friday to REALIZA and Saturday to
                    			// CONTA_DIA. A letter outside the six known ones leaves that
                    			// button unchanged.
                    			String rotina = rs.getString("prz_prazo");
                    			mudaStatusEdicao(domingo, rotina.substring(0, 1));
                    			mudaStatusEdicao(segunda, rotina.substring(1, 2));
                    			mudaStatusEdicao(terca, rotina.substring(2, 3));
                    			mudaStatusEdicao(quarta, rotina.substring(3, 4));
                    			mudaStatusEdicao(quinta, rotina.substring(4, 5));
                    			mudaStatusEdicao(sexta, rotina.substring(5, 6));
                    			mudaStatusEdicao(sabado, rotina.substring(6, 7));

                    			// Locking the code field after a successful load keeps the key
                    			// that salvar will use for the UPDATE from being changed.
                    			txtCodigo.setEnabled(false);
                    		}
                    		else {
                    			// The other fields keep whatever they held. Setting status 1
                    			// disables them all, so the missing code cannot be saved as an
                    			// edit.
                    			Funcoes.mensagem(PrazoEntrega.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                    			setStatus(1);
                    			controlaCampos();
                    		}
                    	}
                    	if (st != null) {
                    		st.close();
                    	}
                    }
                    catch(SQLException sqlex) {
                    	ErrorLogger.mostraMensagem(PrazoEntrega.this, sqlex.getMessage(), sqlex.getStackTrace(), "PrazoEntrega");
                    }
                }
            }
        });
    }
    
    /**
     * Opens the prazo lookup over the top-level window. A null result means nothing was chosen,
     * and then false is returned. On a choice, only prz_codigo is copied into txtCodigo; the row
     * itself is loaded later by the focus-lost handler when focus leaves the code field.
     */
    private boolean pesquisar() {
        Hashtable resultado = Pesquisas.prazoEntrega(this.getTopLevelAncestor(), false);
        boolean retorno = (resultado != null);
        if (retorno)
            txtCodigo.setText(resultado.get("prz_codigo").toString());
        txtCodigo.requestFocus();
        return retorno;
    }

    /**
     * Asks for confirmation first. Only on YES does it clear the fields and return to status 1,
     * which disables everything.
     */
    @Override
	public void cancelar() {
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            this.setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Clearing first keeps values from a previous record out of the new edit. Status 3 enables
     * txtCodigo, and the fields are filled when focus leaves it.
     */
    @Override
	public void editar() {
    	limparCampos();
        if (pesquisar()) {
            this.setStatus(3);
            controlaCampos();
            txtCodigo.grabFocus();
        }
    }

    /**
     * Deletes the row whose code pesquisar placed in txtCodigo; the other fields are not loaded
     * first. The DELETE is keyed on fil_codigo and prz_codigo. On success the SQL is archived with
     * arquivaSQL; any exception triggers anulaSQL and an error message.
     */
    @Override
	public void excluir() {
    	limparCampos();
        if (pesquisar())
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                // The status changes before the delete, but txtCodigo still holds the code. The
                // key is read from it below, so limparCampos must stay after the delete.
                this.setStatus(1);
                controlaCampos();
    	        try {
        	        Statement statement = Conexao.getStatement();
        	        if (statement != null) {
        	            SalvaDados salvar = new SalvaDados("prazoentrega", SalvaDados.DELETE);
        	            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
        	            salvar.adicionaCampo("prz_codigo", 2, false, true, txtCodigo.getText());

        	            // The branch copy setting from ParametrosGerais.getCopiaPrazo is passed
        	            // along with the fil_codigo column name.
        	            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPrazo());
        	            Conexao.arquivaSQL();
        	        }
    	        }
    	        catch (Exception ex) {
    	            try {
    		    		Conexao.anulaSQL();
    		            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "PrazoEntrega");
    	            }
    	            catch (Exception e) {
    	            }
    	        }
            }
        // This runs on every path, including a cancelled lookup or a NO answer, so the form always
        // ends empty.
        limparCampos();
    }

    /**
     * In status 1 the form hides at once. In any other status it asks a yes/no question and hides
     * only on YES.
     */
    @Override
	public void fechar() {
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setVisible(false);
        }
    }

    /**
     * Status 2 keeps txtCodigo disabled because the code for a new record is taken from a sequence
     * inside salvar.
     */
    @Override
	public void novo() {
    	limparCampos();
        this.setStatus(2);
        controlaCampos();
        txtDescricao.grabFocus();
    }
 
    /**
     * Turns a button state into its routine letter and is the inverse of mudaStatusEdicao.
     * NAO_REALIZA gives N, REALIZA gives R, CONTA_DIA gives C, NAO_ENTREGA gives E,
     * NAO_ENTREGA_NAO_SOMA gives S and REALIZA_NAO_ENTREGA gives G. Any other value also gives N.
     */
    private String pegaStatus(BotaoRotina botao) {
    	String retorno = "N";
    	switch (botao.getStatus()) {
	    	case BotaoRotina.REALIZA:
	    		retorno = "R";
	    		break;
	    	case BotaoRotina.CONTA_DIA:
	    		retorno = "C";
	    		break;
	    	case BotaoRotina.NAO_ENTREGA:
	    		retorno = "E";
	    		break;
	    	case BotaoRotina.NAO_ENTREGA_NAO_SOMA:
	    		retorno = "S";
	    		break;
	    	case BotaoRotina.REALIZA_NAO_ENTREGA:
	    		retorno = "G";
	    		break;
	    	default:
	    		retorno = "N";
    	}
    	
    	return retorno;
    }

    /**
     * Runs only when validaCampos passes and a Statement is obtained. It builds the seven-letter
     * routine and picks INSERT for status 2 or UPDATE otherwise, then writes through
     * DBUtil.gravaAutoCopia and records the change with Util.gravaAlteracaoPrazoEntrega.
     * Afterwards the fields are cleared and the status returns to 1, whether the write succeeded
     * or failed.
     */
    @Override
	public void salvar() {
        if (validaCampos()) {
            Statement statement = Conexao.getStatement();
            if (statement != null) {
                try {
		            // With only weekdays set to REALIZA, the loop below yields "NRRRRRR"; with
		            // Saturday set to CONTA_DIA it yields "NRRRRRC".
		            String prazo = "";
		            prazo += pegaStatus(domingo);
		            prazo += pegaStatus(segunda);
		            prazo += pegaStatus(terca);
		            prazo += pegaStatus(quarta);
		            prazo += pegaStatus(quinta);
		            prazo += pegaStatus(sexta);
		            prazo += pegaStatus(sabado);

		            String codigo = txtCodigo.getText();
                    // Status 2 takes a new code from the prazoentrega sequence, while other
                    // statuses reuse the code that was loaded and locked in txtCodigo.
                    if (getStatus() == 2)
                        codigo = DBUtil.getSequencia(statement, "prazoentrega", true);
                    SalvaDados salvar = new SalvaDados("prazoentrega", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("prz_codigo", 2, false, true, codigo);
                    salvar.adicionaCampo("prz_descricao", 0, true, false, txtDescricao.getTextDBEscape());
                    salvar.adicionaCampo("prz_dias", 2, true, false, txtDias.getText());
                    salvar.adicionaCampo("prz_prazo", 0, true, false, StringUtil.textoDBEscape(prazo));
                    salvar.adicionaCampo("prz_horaentrada", 3, true, false, txtHoraIni.getText());
                    salvar.adicionaCampo("prz_horasaida", 3, true, false, txtHoraUtil.getText());
                    salvar.adicionaCampo("prz_horasaidasabado", 3, true, false, txtHoraNaoUtil.getText());
                    // Disabled fields are still written with whatever text they hold. When the
                    // warn flag is set and no day was touched, prz_prazo is saved as "NNNNNNN",
                    // because validaCampos skips the routine check in that case.
                    salvar.adicionaCampo("prz_avisar", 4, false, false, Boolean.valueOf(checkAvisarPaciente.isSelected()));
                    
                    // Integer.parseInt needs the code to be numeric. For edits, validaCampos and
                    // the focus-lost check enforce this; for inserts, the code comes from the
                    // sequence.
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPrazo(), "prazoentrega", Integer.parseInt(codigo));
                    Util.gravaAlteracaoPrazoEntrega(statement, codigo);
                    
                    // Recorded before arquivaSQL, so the returned code is set even if the archive
                    // step then throws.
                    retornoParaPesquisa = codigo;
                    
        	        Conexao.arquivaSQL();
                }
                catch (Exception ex) {
                    try {
                    	Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "PrazoEntrega");
                    }
                    catch (Exception e) {
                    }
                }
                limparCampos();
                this.setStatus(1);
                controlaCampos();
            }
        }
    }

    /**
     * Fields are enabled only in status 2 or 3, and the code field only in 3. The prazo fields
     * also need the checkbox cleared; for example, status 2 with the checkbox selected enables
     * only the description and the checkbox.
     */
    private void controlaCampos() {
        boolean enabled = (getStatus() == 3 || getStatus() == 2);
        txtCodigo.setEnabled(getStatus() == 3);
        txtDescricao.setEnabled(enabled);
        checkAvisarPaciente.setEnabled(enabled);
        
        // Desabilita as opções de prazo se estiver como "Avisar e não calcular"
        enabled = (enabled && !checkAvisarPaciente.isSelected());
        txtHoraIni.setEnabled(enabled);
        txtHoraUtil.setEnabled(enabled);
        txtHoraNaoUtil.setEnabled(enabled);
        txtDias.setEnabled(enabled);
        domingo.setEnabled(enabled);
        segunda.setEnabled(enabled);
        terca.setEnabled(enabled);
        quarta.setEnabled(enabled);
        quinta.setEnabled(enabled);
        sexta.setEnabled(enabled);
        sabado.setEnabled(enabled);
    }

    /**
     * Resets every button to NAO_REALIZA. setStatus only repaints when the state actually changes,
     * so buttons that are already unset stay as they are.
     */
    private void limparCampos() {
        txtCodigo.clear();
        txtDescricao.clear();
        txtDias.clear();
        txtHoraIni.clear();
        txtHoraUtil.clear();
        txtHoraNaoUtil.clear();
        checkAvisarPaciente.setSelected(false);
        domingo.setStatus(BotaoRotina.NAO_REALIZA);
        segunda.setStatus(BotaoRotina.NAO_REALIZA);
        terca.setStatus(BotaoRotina.NAO_REALIZA);
        quarta.setStatus(BotaoRotina.NAO_REALIZA);
        quinta.setStatus(BotaoRotina.NAO_REALIZA);
        sexta.setStatus(BotaoRotina.NAO_REALIZA);
        sabado.setStatus(BotaoRotina.NAO_REALIZA);
    }
    
    /**
     * Checks fields in a fixed order and stops at the first failure: it shows a message, focuses
     * the field and returns false. The code is checked only in status 3, and the description
     * always. A selected warn checkbox returns true before the day count, times and routine are
     * checked.
     */
    @Override
	public boolean validaCampos() {
        if (getStatus() == 3) {
            if (txtCodigo.getText().trim().length() == 0) {
                Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
            }
            else if (txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())) {
                Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
                txtCodigo.selectAll();
                txtCodigo.grabFocus();
                return false;
            }
        }

        if (txtDescricao.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo nome não informado", Funcoes.MENSAGEM_ERRO);
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }
        
        // Se for alerta ao paciente não verifica os campos, mas deixa salvar
        if (checkAvisarPaciente.isSelected()) {
        	return true;
        }
        
        if (txtDias.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo dias não informado", Funcoes.MENSAGEM_ERRO);
            txtDias.selectAll();
            txtDias.grabFocus();
            return false;
        }
        // The times are optional: an empty field passes, and only non-empty text must satisfy
        // Funcoes.verificaHora.
        if (txtHoraIni.getText().trim().length() > 0 && !Funcoes.verificaHora(txtHoraIni.getText())) {
            Funcoes.mensagem(this, "Campo hora inicial incorreto", Funcoes.MENSAGEM_ERRO);
            txtHoraIni.selectAll();
            txtHoraIni.grabFocus();
            return false;
        }
        if (txtHoraUtil.getText().trim().length() > 0 && !Funcoes.verificaHora(txtHoraUtil.getText())) {
            Funcoes.mensagem(this, "Campo hora dias úteis incorreto", Funcoes.MENSAGEM_ERRO);
            txtHoraUtil.selectAll();
            txtHoraUtil.grabFocus();
            return false;
        }
        
        if (txtHoraNaoUtil.getText().trim().length() > 0 && !Funcoes.verificaHora(txtHoraNaoUtil.getText())) {
            Funcoes.mensagem(this, "Campo hora dias não úteis incorreto", Funcoes.MENSAGEM_ERRO);
            txtHoraNaoUtil.selectAll();
            txtHoraNaoUtil.grabFocus();
            return false;
        }
        // Rejects the form only when all seven days are NAO_REALIZA, as in "NNNNNNN". A single day
        // in any other state, for example Saturday as CONTA_DIA, is enough to pass.
        if (domingo.getStatus() == BotaoRotina.NAO_REALIZA && segunda.getStatus() == BotaoRotina.NAO_REALIZA
                && terca.getStatus() == BotaoRotina.NAO_REALIZA	&& quarta.getStatus() == BotaoRotina.NAO_REALIZA
                && quinta.getStatus() == BotaoRotina.NAO_REALIZA && sexta.getStatus() == BotaoRotina.NAO_REALIZA
                && sabado.getStatus() == BotaoRotina.NAO_REALIZA) {
            Funcoes.mensagem(this, "Não foi informado dia de rotina", Funcoes.MENSAGEM_ERRO);
            domingo.grabFocus();
            return false;
        }
        return true;
    }

    /**
     * Click cycle: NAO_REALIZA, then REALIZA, NAO_ENTREGA, NAO_ENTREGA_NAO_SOMA,
     * REALIZA_NAO_ENTREGA, CONTA_DIA, and back to NAO_REALIZA. Six clicks return a button to where
     * it started, and any value outside the cycle jumps to CONTA_DIA.
     */
    private void mudaStatus(BotaoRotina botao) {
        if (botao.getStatus() == BotaoRotina.CONTA_DIA)
            botao.setStatus(BotaoRotina.NAO_REALIZA);
        else if (botao.getStatus() == BotaoRotina.NAO_REALIZA)
            botao.setStatus(BotaoRotina.REALIZA);
        else if (botao.getStatus() == BotaoRotina.REALIZA)
            botao.setStatus(BotaoRotina.NAO_ENTREGA);
        else if (botao.getStatus() == BotaoRotina.NAO_ENTREGA)
            botao.setStatus(BotaoRotina.NAO_ENTREGA_NAO_SOMA);
        else if (botao.getStatus() == BotaoRotina.NAO_ENTREGA_NAO_SOMA)
            botao.setStatus(BotaoRotina.REALIZA_NAO_ENTREGA);
        else
            botao.setStatus(BotaoRotina.CONTA_DIA);
    }

    /**
     * Applies one routine letter from prz_prazo to a button. Letters other than N, R, E, C, S and
     * G leave the button's current state untouched.
     */
    private void mudaStatusEdicao(BotaoRotina botao, String status) {
    	if (botao != null) {
    		if (status.equals("N")) {
    			botao.setStatus(BotaoRotina.NAO_REALIZA);
    		}
    		else if (status.equals("R")) {
    			botao.setStatus(BotaoRotina.REALIZA);
    		}
    		else if (status.equals("E")) {
    			botao.setStatus(BotaoRotina.NAO_ENTREGA);
    		}
    		else if (status.equals("C")) {
    			botao.setStatus(BotaoRotina.CONTA_DIA);
    		}
    		else if (status.equals("S")) {
    			botao.setStatus(BotaoRotina.NAO_ENTREGA_NAO_SOMA);
    		}
    		else if (status.equals("G")) {
    			botao.setStatus(BotaoRotina.REALIZA_NAO_ENTREGA);
    		}
    	}
    }
    
    // Estendendo o JButton para adicionar cor de fundo ao status
    class BotaoRotina extends JButton {
        /**
         * State codes held by each button. pegaStatus turns them into the letters stored in
         * prz_prazo, and mudaStatus moves between them in a fixed order.
         */
        public static final int NAO_REALIZA = 0;
        public static final int REALIZA = 1;
        public static final int CONTA_DIA = 2;
        public static final int NAO_ENTREGA = 3;
        public static final int NAO_ENTREGA_NAO_SOMA = 4;
        public static final int REALIZA_NAO_ENTREGA = 5;

        /**
         * Each text has three HTML lines: whether the day starts the routine, whether it counts
         * toward the delivery time, and whether delivery may fall on that day.
         */
        private final String TEXTO_REALIZA = "<html><font size='8px'>Inicia a rotina<br>Soma ao prazo de entrega"
        		+ "<br>Pode marcar entrega para o dia</font></html>";
        
        private final String TEXTO_REALIZA_SEM_ENTREGA = "<html><font size='8px'>Inicia a rotina<br>Soma ao prazo de entrega"
        		+ "<br>N&atilde;o marca entrega para o dia</font></html>";
        
        private final String TEXTO_CONTA_DIA = "<html><font size='8px'>N&atilde;o inicia a rotina<br>Soma ao prazo de entrega"
        		+ "<br>Pode marcar entrega para o dia</font></html>";
        
        private final String TEXTO_NAO_ENTREGA = "<html><font size='8px'>N&atilde;o inicia a rotina<br>Soma ao prazo de entrega"
        		+ "<br>N&atilde;o marca entrega para o dia</font></html>";
        
        private final String TEXTO_NAO_REALIZA = "<html><font size='8px'>N&atilde;o faz parte da rotina<br>N&atilde;o soma ao prazo de entrega"
        		+ "<br>Pode marcar entrega para o dia</font></html>";
        
        private final String TEXTO_NAO_ENTREGA_NAO_SOMA = "<html><font size='8px'>N&atilde;o inicia a rotina<br>N&atilde;o soma ao prazo de entrega" 
        		+ "<br>N&atilde;o marca entrega para o dia</font></html>";
        
        /**
         * The field already starts at NAO_REALIZA, so the setStatus(NAO_REALIZA) call in the
         * constructor changes nothing. That is why the constructor sets the tooltip and label text
         * itself.
         */
        private int status = NAO_REALIZA;
        
        /**
         * corOriginal is captured in the constructor before any recolouring, so the default branch
         * of setStatus can restore the look-and-feel background.
         */
        private Color corOriginal;
        private Color corRealiza = new Color(0, 153, 204);
        private Color corConta = new Color(240, 200, 36);
        private Color corNaoEntrega = new Color(140, 200, 36);
        private Color corNaoEntregaNaoSoma = new Color(140, 120, 20);
        private Color corRealizaNaoEntrega = new Color(250, 200, 180);

        private JLabel labelSituacao = null;
        
        /**
         * The label may be null, in which case only the button's colour and tooltip reflect the
         * state.
         */
        public BotaoRotina(String text, JLabel labelSituacao) {
            super(text);
            corOriginal = this.getBackground();
            
            setMargin(new Insets(2, 2, 2, 2));
            
            this.labelSituacao = labelSituacao;
            setToolTipText("Não é realizado neste dia");
            setStatus(NAO_REALIZA);
            
            // Define fonte menor para descrever os status dos dias
            if (labelSituacao != null) {
            	labelSituacao.setFont(new Font(labelSituacao.getFont().getFontName(), Font.PLAIN, 10));
            	labelSituacao.setText(TEXTO_NAO_REALIZA);
            }
        }
        
        /**
         * Ignores a call with the current value. Otherwise it stores the new value and updates the
         * background, the tooltip and the paired label together. A value outside 1 to 5 uses the
         * NAO_REALIZA colour and text but keeps the given number.
         */
        public void setStatus(int newStatus) {
            if (status != newStatus) {
            	status = newStatus;

                String texto = "";
            	
                switch (status) {
                    case REALIZA: 
                        this.setBackground(corRealiza);
                        this.setToolTipText("Dia de realização de exames");
                        texto = TEXTO_REALIZA;
                        break;
                    case CONTA_DIA:
                        this.setBackground(corConta);
                        this.setToolTipText("Conta o dia no processo de realização");
                        texto = TEXTO_CONTA_DIA;
                        break;
                    case NAO_ENTREGA:
                        this.setBackground(corNaoEntrega);
                        this.setToolTipText("Não marca entrega para este dia");
                        texto = TEXTO_NAO_ENTREGA;
                        break;
                    case NAO_ENTREGA_NAO_SOMA:
                        this.setBackground(corNaoEntregaNaoSoma);
                        this.setToolTipText("Não marca entrega para este dia e não soma no prazo de entrega");
                        texto = TEXTO_NAO_ENTREGA_NAO_SOMA;
                        break;
                    case REALIZA_NAO_ENTREGA:
                        this.setBackground(corRealizaNaoEntrega);
                        this.setToolTipText("Dia de realização de exames mas não marca entrega para este dia");
                        texto = TEXTO_REALIZA_SEM_ENTREGA;
                        break;
                    default:
                        this.setBackground(corOriginal);
                        this.setToolTipText("Não é realizado neste dia");
                        texto = TEXTO_NAO_REALIZA;
                }
                
                if (labelSituacao != null) {
                	labelSituacao.setText(texto);
                }
            }
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * @return Código do módulo de acesso deste cadastro.
     */
    public static long getModuloAcesso() {
        // Static, so the access code can be read without building the form. The parse gives
        // 101900900, which defineAcessos also uses.
        return Long.parseLong("0101900900");
    }
	
	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return "prz_codigo";
	}

}
