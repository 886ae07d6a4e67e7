/*
 * Modal dialog for editing push-notification settings for six message kinds: birthday, ready
 * results, recollection, requisition, scheduling, and per-day scheduling reminders. Each kind has
 * a check box that enables its phrase field and a "..." button, and the button opens a sub-dialog
 * whose accepted values are copied back into the field. A caller creates the dialog with
 * novaInstancia, fills it through the setters, and calls setVisible(true), which blocks because
 * the dialog is modal. After that it reads ok() and, if ok() is true, the getters. The OK button
 * runs validaCampos and hides the dialog only when every check passes.
 */
package evtevex.laboratorio.cadastro.configurador;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfiguradorAplicativoNovo extends JDialog implements ActionListener{

	/**
	 * Null layout: every child placed here must get explicit bounds in montaTela, or it keeps a
	 * zero size and does not show.
	 */
	private JPanel panelCentral = new JPanel(null);
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    
    private JButton buttonSalvar   = ComponenteFactory.novoJButton("OK" , 'O', this, null, null);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar" , 'C', this, null, null);
    
    /**
     * Every control built with this as listener reports to actionPerformed, which identifies it by
     * reference comparison against these fields.
     */
    private JCheckBox checkAniversario        = ComponenteFactory.novoJCheckBox("Enviar push de aniversário", this);
    private CampoTituloFrase textFraseAniversario         = new CampoTituloFrase();
    private JButton buttonCamposAniversario               = ComponenteFactory.novoJButton("...", this, "Configurar título e frase");
   
    // resultado
    private JCheckBox checkResultados             = ComponenteFactory.novoJCheckBox("Enviar push de aviso resultados prontos", this);
    /**
     * Only meaningful with checkResultados; actionPerformed and setResultado tie its enabled state
     * to that box.
     */
    private JCheckBox checkAgruparMultiguia       = ComponenteFactory.novoJCheckBox("Agrupar requisições multiguias", 'A', this);
    private CampoTituloFrase textFraseResultado          = new CampoTituloFrase();
    private JButton buttonCamposResultado                = ComponenteFactory.novoJButton("...", this, "Configurar título e frase");
    
    // recoleta
    private JCheckBox checkRecoleta               = ComponenteFactory.novoJCheckBox("Enviar push com aviso de recoleta de material", this);
    private CampoTituloFrase textFraseRecoleta           = new CampoTituloFrase();
    private JButton buttonCamposRecoleta                 = ComponenteFactory.novoJButton("...", this, "Configurar título e frase");
    
    // requisicao
    private JCheckBox checkRequisicao             = ComponenteFactory.novoJCheckBox("Enviar push de requisição", this);
    private CampoTituloFrase textFraseRequisicao         = new CampoTituloFrase();
    private JButton buttonCamposRequisicao               = ComponenteFactory.novoJButton("...", this, "Configurar título e frase");
    
    // agendamento
    private JCheckBox checkAgendamento            = ComponenteFactory.novoJCheckBox("Enviar push do agendamento" , this);
    private CampoTituloFrase textFraseAgendamento        = new CampoTituloFrase();
    private JButton buttonCamposAgendamento              = ComponenteFactory.novoJButton("...", this, "Configurar título e frase");
    
    // dias do agendamento
    private JCheckBox checkDiasAgendamento        = ComponenteFactory.novoJCheckBox("Enviar push de aviso de agendamento" , this);
    /**
     * Holds a list of per-day entries rather than a single title and phrase; edited as a whole
     * through DialogoFraseDiasAgendamentoPushApp.
     */
    private CampoTituloFraseDias textDiasAgendamento     = new CampoTituloFraseDias();
    private JButton buttonDiasAgendamento                = ComponenteFactory.novoJButton("...", this, "Configurar dias para mensagens");
    
    /**
     * Four-column hour fields. Only the scheduling-reminder hour is required, and only when its
     * check box is selected; the other three may be left blank.
     */
    private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
    private TTextField textHoraFinal   = new TTextField(5,TTextField.HORA);
    
    private TTextField textHoraEnvioPushAniversario = new TTextField(5,TTextField.HORA);
    private TTextField textHoraEnvioPushDiasAgendamento = new TTextField(5,TTextField.HORA);
    
    private JLabel labelHoraAniversario    = new JLabel("Horário para enviar push de aniversário:");
    private JLabel labelHoraDiasAgendamento    = new JLabel("Horário para enviar push de agendamento:");
    
    /**
     * Result read by callers through ok(). Only the OK and Cancel buttons write it: OK sets it to
     * the validation outcome and Cancel sets it to false.
     */
    private boolean ok = false;

    public static final String[] CAMPOS_DISPONIVEIS = {"codigoPaciente", 
    													"cpfPaciente", 
    													"senhaWebPaciente", 
    													"nomePaciente",
    													"nomeSocialPaciente",
    													"codigoRequisicao",
    													"senhaWebRequisicao",
    													"dataRequisicao", 
    													"dataEntregaPrevistaRequisicao",
    													"horaEntregaPrevistaRequisicao",
    													"codigoPacienteWeb",
    													"dataHoraAgenda"};
    
    /**
     * Both constructors set the same title and build the same screen. They differ only in the
     * owner type, because JDialog needs separate Frame and Dialog constructors.
     */
    public ConfiguradorAplicativoNovo(Frame owner) {
    	super(owner, "Dados Push");
        montaTela();
    }

    
    public ConfiguradorAplicativoNovo(Dialog owner) {
    	super(owner, "Dados Push");
        montaTela();
    }
    
    /** Cria uma nova instância deste formulário.
     * @param owner Dialog ou Frame que vai chamar o formulário.
     * @return nova instância do formulário
     */
    public static ConfiguradorAplicativoNovo novaInstancia(Window owner)
    {
        // Any owner that is not a Frame is cast to Dialog. A null owner takes that branch without
        // error, but another Window subtype would throw ClassCastException.
        return owner instanceof Frame ? new ConfiguradorAplicativoNovo((Frame)owner) : new ConfiguradorAplicativoNovo((Dialog)owner);
    }

    /**
     * Builds the whole screen with absolute coordinates. Each message kind takes one 40-pixel
     * band: the check box at y, then the phrase field and its 20-pixel "..." button at y+18. For
     * example, the results band has its check box at 52 and its field and button at 70.
     */
    private void montaTela() {
        setLayout(new BorderLayout());
        setSize(688, 390);
        // Called after setSize so the centering uses the final 688x390 dimensions.
        setLocationRelativeTo(getParent());
        // Modality makes setVisible(true) block the caller until the dialog hides, which is what
        // lets callers read ok() right after showing it.
        setModal(true);
        setResizable(false);
        
        add(panelCentral, BorderLayout.CENTER);
        add(panelBotoes,  BorderLayout.SOUTH);
        
        
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        
        panelCentral.add(textFraseAniversario);
        panelCentral.add(textFraseResultado);
        panelCentral.add(textFraseRecoleta);
        panelCentral.add(textFraseRequisicao);
        panelCentral.add(textFraseAgendamento);
        panelCentral.add(textDiasAgendamento);
        
        panelCentral.add(checkAniversario);
        panelCentral.add(checkResultados);
        panelCentral.add(checkAgruparMultiguia);
        panelCentral.add(checkRecoleta);
        panelCentral.add(checkRequisicao);
        panelCentral.add(checkAgendamento);
        panelCentral.add(checkDiasAgendamento);
        
        panelCentral.add(buttonCamposAniversario);
        panelCentral.add(buttonCamposResultado);
        panelCentral.add(buttonCamposRecoleta);
        panelCentral.add(buttonCamposRequisicao);
        panelCentral.add(buttonCamposAgendamento);
        panelCentral.add(buttonDiasAgendamento);
        
        panelCentral.add(textHoraInicial);
        panelCentral.add(textHoraFinal);
        panelCentral.add(textHoraEnvioPushAniversario);
        panelCentral.add(textHoraEnvioPushDiasAgendamento);
        
        
        
        checkAniversario.setBounds(new Rectangle(5, 12, 300, 15));
        textFraseAniversario.setBounds(new Rectangle(8, 30, 652, 20));
        buttonCamposAniversario.setBounds(new Rectangle(660, 30, 20, 20));
        // Non-focusable, so Tab moves between the editable fields without stopping on the small
        // "..." buttons.
        buttonCamposAniversario.setFocusable(false);
        
        checkResultados.setBounds(new Rectangle(5, 52, 300, 15));
        // Placed at x=305, beside the results check box on the same row.
        checkAgruparMultiguia.setBounds(new Rectangle(305, 52, 300, 15));
        textFraseResultado.setBounds(new Rectangle(8, 70, 652, 20));
        buttonCamposResultado.setBounds(new Rectangle(660, 70, 20, 20));
        buttonCamposResultado.setFocusable(false);
        
        checkRecoleta.setBounds(new Rectangle(5, 92, 360, 15));
        textFraseRecoleta.setBounds(new Rectangle(8, 110, 652, 20));
        buttonCamposRecoleta.setBounds(new Rectangle(660, 110, 20, 20));
        buttonCamposRecoleta.setFocusable(false);
        
        checkRequisicao.setBounds(new Rectangle(5, 132, 360, 15));
        textFraseRequisicao.setBounds(new Rectangle(8, 150, 652, 20));
        buttonCamposRequisicao.setBounds(new Rectangle(660, 150, 20, 20));
        buttonCamposRequisicao.setFocusable(false);
        
        checkAgendamento.setBounds(new Rectangle(5, 172, 360, 15));
        textFraseAgendamento.setBounds(new Rectangle(8, 190, 652, 20));
        buttonCamposAgendamento.setBounds(new Rectangle(660, 190, 20, 20));
        buttonCamposAgendamento.setFocusable(false);
        
        checkDiasAgendamento.setBounds(new Rectangle(5, 212, 360, 15));
        textDiasAgendamento.setBounds(new Rectangle(8, 230, 652, 20));
        buttonDiasAgendamento.setBounds(new Rectangle(660, 230, 20, 20));
        buttonDiasAgendamento.setFocusable(false);
        
        labelHoraDiasAgendamento.setBounds(new Rectangle(5, 252, 260, 20));
        // A new check box starts unselected, so this hour field starts disabled until
        // setDiasAgendamento or a click enables it.
        textHoraEnvioPushDiasAgendamento.setEnabled(checkDiasAgendamento.isSelected());
        panelCentral.add(labelHoraDiasAgendamento);
        textHoraEnvioPushDiasAgendamento.setBounds(256, 252, 70, 20);
        
        labelHoraAniversario.setBounds(new Rectangle(5, 274, 260, 20));
        // Same as above for the birthday hour: disabled until setAniversario(true) or a click on
        // the birthday box.
        textHoraEnvioPushAniversario.setEnabled(checkAniversario.isSelected());
        panelCentral.add(labelHoraAniversario);
        textHoraEnvioPushAniversario.setBounds(256, 274, 70, 20);
        
        JLabel lab = new JLabel("Hora inicial:");
        lab.setBounds(new Rectangle(5, 296, 90, 20));
        panelCentral.add(lab);
        textHoraInicial.setBounds(82, 296, 70, 20);
        
        JLabel lab2 = new JLabel("Hora final:");
        lab2.setBounds(new Rectangle(187, 296, 80, 20));
        panelCentral.add(lab2);
        textHoraFinal.setBounds(256, 296, 71, 20);
        
        
    } 
    
    /**
     * Opens the title and phrase editor pre-filled from campo. The field is overwritten only when
     * the editor reports OK, so cancelling leaves the previous title and phrase intact. getOK is
     * read after setVisible returns, and a null from novaInstancia skips the whole step.
     */
    private void abrirConfigurador(CampoTituloFrase campo)
    {
    	DialogoTituloFrasePushApp diag = DialogoTituloFrasePushApp.novaInstancia(this);
        if (null != diag)
        {
        	diag.setFrase(campo.getFrase());
            diag.setTitulo(campo.getTitulo());
            
        	diag.setVisible(true);
        	if (diag.getOK())
        	{
        		campo.setTitulo(diag.getTitulo());
        		campo.setFrase(diag.getFrase());
        	}
        }
    }

    /**
     * Dispatches on the event source. The "..." buttons open editors, the check boxes toggle their
     * dependent controls, OK validates, and Cancel closes. checkAgruparMultiguia also reports here
     * but matches no branch, so its clicks change nothing else.
     */
    public void actionPerformed(ActionEvent e)
    {
    	if (e.getSource() == buttonCancelar)
        {
            ok = false;
            // Hiding, not disposing, keeps the component state readable by the caller's getters
            // after the modal call returns.
            setVisible(false);
        }
    	else if (e.getSource() == buttonCamposAgendamento)
    	{
    		abrirConfigurador(textFraseAgendamento);
    	}
    	else if (e.getSource() == buttonCamposRequisicao)
    	{
    		abrirConfigurador(textFraseRequisicao);
    	}
    	else if (e.getSource() == buttonCamposAniversario)
    	{
    		abrirConfigurador(textFraseAniversario);
    	}
        else if (e.getSource() == buttonCamposRecoleta)
        {
        	abrirConfigurador(textFraseRecoleta);
        }
        else if (e.getSource() == buttonCamposResultado)
        {
        	abrirConfigurador(textFraseResultado);
        }
        else if (e.getSource() == buttonDiasAgendamento)
        {
        	DialogoFraseDiasAgendamentoPushApp diag = DialogoFraseDiasAgendamentoPushApp.novaInstancia(this);
            if (null != diag)
            {
            	// The editor starts from the current list. If the editor is cancelled, the field
            	// keeps its entries unchanged.
            	diag.setDias(textDiasAgendamento.getDias());
            	diag.setVisible(true);
            	if (diag.getOK())
            	{
            		// On OK the list is replaced rather than merged: it is cleared first, then
            		// each returned entry is re-added in the editor's order, so entries removed in
            		// the editor disappear here too.
            		textDiasAgendamento.limparDias();
            		for (DiaTituloFraseDTO d : diag.getDias())
            		{
            			textDiasAgendamento.adicionarDias(d);
            		}
            	}
            }
        }
    	else if (e.getSource() == checkAniversario)
        {
    		// Each check-box branch reads the box's new selection and applies it to that kind's
    		// dependent controls, so they always follow the box.
    		textFraseAniversario.setEnabled(checkAniversario.isSelected());
    		buttonCamposAniversario.setEnabled(checkAniversario.isSelected());
    		textHoraEnvioPushAniversario.setEnabled(checkAniversario.isSelected());
        }
        else if (e.getSource() == checkResultados)
        {
        	// Turning results off also disables the grouping option, though its own selection is
        	// kept.
        	checkAgruparMultiguia.setEnabled(checkResultados.isSelected());
        	textFraseResultado.setEnabled(checkResultados.isSelected());
        	buttonCamposResultado.setEnabled(checkResultados.isSelected());
        }
        else if (e.getSource() == checkRecoleta)
        {
        	textFraseRecoleta.setEnabled(checkRecoleta.isSelected());
        	buttonCamposRecoleta.setEnabled(checkRecoleta.isSelected());
        }
        else if (e.getSource() == checkRequisicao)
        {
        	textFraseRequisicao.setEnabled(checkRequisicao.isSelected());
        	buttonCamposRequisicao.setEnabled(checkRequisicao.isSelected());
        }
        else if (e.getSource() == checkAgendamento)
        {
        	textFraseAgendamento.setEnabled(checkAgendamento.isSelected());
        	buttonCamposAgendamento.setEnabled(checkAgendamento.isSelected());
        }
        else if (e.getSource() == checkDiasAgendamento)
        {
        	textDiasAgendamento.setEnabled(checkDiasAgendamento.isSelected());
        	buttonDiasAgendamento.setEnabled(checkDiasAgendamento.isSelected());
        	textHoraEnvioPushDiasAgendamento.setEnabled(checkDiasAgendamento.isSelected());
        }
        else if (e.getSource() == buttonSalvar)
        {
            // setVisible(!ok) hides the dialog only when validation passes. On failure it stays
            // open, and validaCampos has already shown the error and focused the offending field.
            ok = validaCampos();
            setVisible(!ok);
        }
    }

    @SuppressWarnings("deprecation")
	private boolean validaCampos()
    {
    	if (checkAniversario.isSelected() && !textFraseAniversario.valido())
        {
            Funcoes.mensagem(this, "Frase para push de aniversário não preenchida.", Funcoes.MENSAGEM_ERRO);
            // Selecting the content before grabbing focus lets the user overwrite the bad value by
            // typing straight away.
            textFraseAniversario.selectAll();
            textFraseAniversario.grabFocus();
            return false;
        }
        else if (checkResultados.isSelected() && !textFraseResultado.valido())
        {
            Funcoes.mensagem(this, "Frase para push de resultados não preenchida.", Funcoes.MENSAGEM_ERRO);
            textFraseResultado.selectAll();
            textFraseResultado.grabFocus();
            return false;
        }
        else if (checkRecoleta.isSelected() && !textFraseRecoleta.valido())
        {
            Funcoes.mensagem(this, "Frase para push de recoleta não preenchida.", Funcoes.MENSAGEM_ERRO);
            textFraseRecoleta.selectAll();
            textFraseRecoleta.grabFocus();
            return false;
        }
        else if (checkRequisicao.isSelected() && !textFraseRequisicao.valido())
        {
            Funcoes.mensagem(this, "Frase para push de requisição não preenchida.", Funcoes.MENSAGEM_ERRO);
            textFraseRequisicao.selectAll();
            textFraseRequisicao.grabFocus();
            return false;
        }
        else if (checkAgendamento.isSelected() && !textFraseAgendamento.valido())
        {
            Funcoes.mensagem(this, "Frase para push do agendamento não preenchida.", Funcoes.MENSAGEM_ERRO);
            textFraseAgendamento.selectAll();
            textFraseAgendamento.grabFocus();
            return false;
        }
        else if (checkDiasAgendamento.isSelected() && !textDiasAgendamento.valido())
        {
            Funcoes.mensagem(this, "Frase para aviso de agendamento não preenchida.", Funcoes.MENSAGEM_ERRO);
            textDiasAgendamento.selectAll();
            textDiasAgendamento.grabFocus();
            return false;
        }
        else if (!Funcoes.textoVazio(textHoraInicial.getText()) && !Funcoes.verificaHora(textHoraInicial.getText()))
        {
            Funcoes.mensagem(this, "Hora inicial incorreta.", Funcoes.MENSAGEM_ERRO);
            textHoraInicial.selectAll();
            textHoraInicial.grabFocus();
            return false;
        }
        else if (!Funcoes.textoVazio(textHoraFinal.getText()) && !Funcoes.verificaHora(textHoraFinal.getText()))
        {
            Funcoes.mensagem(this, "Hora final incorreta.", Funcoes.MENSAGEM_ERRO);
            textHoraFinal.selectAll();
            textHoraFinal.grabFocus();
            return false;
        }
        else if (!Funcoes.textoVazio(textHoraEnvioPushAniversario.getText()) && !Funcoes.verificaHora(textHoraEnvioPushAniversario.getText()))
        {
            Funcoes.mensagem(this, "Hora para envio de push de aniversário incorreta.", Funcoes.MENSAGEM_ERRO);
            textHoraEnvioPushAniversario.selectAll();
            textHoraEnvioPushAniversario.grabFocus();
            return false;
        }
        else if (checkDiasAgendamento.isSelected() && (Funcoes.textoVazio(textHoraEnvioPushDiasAgendamento.getText()) || !Funcoes.verificaHora(textHoraEnvioPushDiasAgendamento.getText())))
        {
            Funcoes.mensagem(this, "Hora para envio de push de agendamento incorreta.", Funcoes.MENSAGEM_ERRO);
            textHoraEnvioPushDiasAgendamento.selectAll();
            textHoraEnvioPushDiasAgendamento.grabFocus();
            return false;
        }
    	return true;
    }
    
    /**
     * Meaningful only after the modal dialog has been shown and closed. It is true only when the
     * last OK click passed validation.
     */
    public boolean ok()
	{
	    return ok;
	}
    
    public boolean isAniversario() {
		return checkAniversario.isSelected();
	}
    
    /**
     * Programmatic setSelected fires no ActionEvent, so this setter repeats the enable logic of
     * the matching branch in actionPerformed. Otherwise the dependent controls would stay out of
     * step with the box. The other boolean setters follow the same pattern.
     */
    public void setAniversario(boolean aniversario) {
		this.checkAniversario.setSelected(aniversario);
		textFraseAniversario.setEnabled(aniversario);
		buttonCamposAniversario.setEnabled(aniversario);
		textHoraEnvioPushAniversario.setEnabled(aniversario);
	}
    
    public String getFraseAniversario() {
		return textFraseAniversario.getFrase();
	}
    
    public void setFraseAniversario(String fraseAniversario) {
		// Null becomes an empty string through validarNull, so the field never receives null. All
		// phrase and title setters do the same.
		this.textFraseAniversario.setFrase(validarNull(fraseAniversario));
	}

    public boolean isResultado() {
		return checkResultados.isSelected();
	}

    /**
     * Besides the phrase and its button, this also enables or disables the multi-guide grouping
     * box. That box's own selection is set separately through setAgruparMultiguia.
     */
    public void setResultado(boolean resultado) {
		this.checkResultados.setSelected(resultado);		
		checkAgruparMultiguia.setEnabled(resultado);
		textFraseResultado.setEnabled(resultado);
		buttonCamposResultado.setEnabled(resultado);
	}
    
    public boolean isAgruparMultiguia() {
		return checkAgruparMultiguia.isSelected();
	}

    public void setAgruparMultiguia(boolean agrupar) {
		this.checkAgruparMultiguia.setSelected(agrupar);
	}
    
	public String getFraseResultado() {
		return textFraseResultado.getFrase();
	}
	
	/**
	 * Pairs with getFraseResultado; the two accessors differ in their plural suffix.
	 */
	public void setFraseResultados(String fraseResultado) {
		textFraseResultado.setFrase(validarNull(fraseResultado));
	}
	
	public boolean isRecoleta() {
		return checkRecoleta.isSelected();
	}

	public void setRecoleta(boolean recoleta) {
		this.checkRecoleta.setSelected(recoleta);
		textFraseRecoleta.setEnabled(recoleta);
		buttonCamposRecoleta.setEnabled(recoleta);
	}

	public String getFraseRecoleta() {
		return textFraseRecoleta.getFrase();
	}

	public void setFraseRecoleta(String fraseRecoleta) {
		this.textFraseRecoleta.setFrase(validarNull(fraseRecoleta));
	}
	
	public String getTituloRecoleta() {
		return textFraseRecoleta.getTitulo();
	}

	/**
	 * Titles are stored in the same CampoTituloFrase as the phrase, so they go through the same
	 * component the "..." editor reads and writes.
	 */
	public void setTituloRecoleta(String titulo) {
		this.textFraseRecoleta.setTitulo(validarNull(titulo));
	}
	
	public String getTituloAgendamento() {
		return textFraseAgendamento.getTitulo();
	}

	public void setTituloAgendamento(String titulo) {
		this.textFraseAgendamento.setTitulo(validarNull(titulo));
	}
	
	public String getTituloAniversario() {
		return textFraseAniversario.getTitulo();
	}

	public void setTituloAniversario(String titulo) {
		this.textFraseAniversario.setTitulo(validarNull(titulo));
	}

	public String getTituloRequisicao() {
		return textFraseRequisicao.getTitulo();
	}

	public void setTituloRequisicao(String titulo) {
		this.textFraseRequisicao.setTitulo(validarNull(titulo));
	}
	
	public String getTituloResultado() {
		return textFraseResultado.getTitulo();
	}

	public void setTituloResultados(String titulo) {
		this.textFraseResultado.setTitulo(validarNull(titulo));
	}
	
	
	@SuppressWarnings("deprecation")
	public void setHoraInicial(Date hora) {
		if (hora != null)
		{
			textHoraInicial.setText(Funcoes.formataData("HH:mm", hora));
		}
		else
		{
			textHoraInicial.clear();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setHoraFinal(Date hora) {
		if (hora != null)
		{
			textHoraFinal.setText(Funcoes.formataData("HH:mm", hora));
		}
		else
		{
			textHoraFinal.clear();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setHoraPushEnvioAniversario(Date hora) {
		if (hora != null)
		{
			textHoraEnvioPushAniversario.setText(Funcoes.formataData("HH:mm", hora));
		}
		else
		{
			textHoraEnvioPushAniversario.clear();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setHoraPushEnvioDiasAgendamento(Date hora) {
		if (hora != null)
		{
			textHoraEnvioPushDiasAgendamento.setText(Funcoes.formataData("HH:mm", hora));
		}
		else
		{
			textHoraEnvioPushDiasAgendamento.clear();
		}
	}
	
	public Date getHoraInicial() {
		// Returns a Date only when Funcoes.verificaHora accepts the current text. Any rejected
		// text yields null, the same value a caller gets for an unset time. The other hour getters
		// follow this rule.
		if (Funcoes.verificaHora(textHoraInicial.getText()))
		{
			return Funcoes.stringToTime(textHoraInicial.getText());
		}
		return null;
	}
	
	public Date getHoraFinal() {
		if (Funcoes.verificaHora(textHoraFinal.getText()))
		{
			return Funcoes.stringToTime(textHoraFinal.getText());
		}
		return null;
	}
	
	public Date getHoraPushEnvioAniversario() {
		if (Funcoes.verificaHora(textHoraEnvioPushAniversario.getText()))
		{
			return Funcoes.stringToTime(textHoraEnvioPushAniversario.getText());
		}
		return null;
	}
		
	
	/**
	 * This field may hold text even while disabled, so callers should check isDiasAgendamento
	 * before relying on the result.
	 */
	public Date getHoraPushEnvioDiasAgendamento() {
		if (Funcoes.verificaHora(textHoraEnvioPushDiasAgendamento.getText()))
		{
			return Funcoes.stringToTime(textHoraEnvioPushDiasAgendamento.getText());
		}
		return null;
	}


	public boolean isRequisicao() {
		return checkRequisicao.isSelected();
	}


	public boolean isAgendamento() {
		return checkAgendamento.isSelected();
	}
	
	public boolean isDiasAgendamento() {
		return checkDiasAgendamento.isSelected();
	}


	/**
	 * Mirrors the requisition branch of actionPerformed, since setSelected raises no action event.
	 */
	public void setRequisicao(boolean ativar) {
		checkRequisicao.setSelected(ativar);
		textFraseRequisicao.setEnabled(ativar);
		buttonCamposRequisicao.setEnabled(ativar);
	}


	public void setAgendamento(boolean ativar) {
		checkAgendamento.setSelected(ativar);
		textFraseAgendamento.setEnabled(ativar);
		buttonCamposAgendamento.setEnabled(ativar);
	}

	public String getFraseRequisicao() {
		return textFraseRequisicao.getFrase();
	}


	public void setFraseRequisicao(String fraseRequisicao) {
		textFraseRequisicao.setFrase(validarNull(fraseRequisicao));
	}
	
	public String getFraseAgendamento() {
		return textFraseAgendamento.getFrase();
	}


	/**
	 * Sets the scheduling phrase, despite the parameter's name.
	 */
	public void setFraseAgendamento(String fraseRequisicao) {
		textFraseAgendamento.setFrase(validarNull(fraseRequisicao));
	}
	
	/**
	 * Unlike the simpler kinds, this toggles three controls: the per-day field, its button, and
	 * the reminder hour, which validaCampos then requires.
	 */
	public void setDiasAgendamento(boolean ativar) {
		checkDiasAgendamento.setSelected(ativar);
		textDiasAgendamento.setEnabled(ativar);
		buttonDiasAgendamento.setEnabled(ativar);
		textHoraEnvioPushDiasAgendamento.setEnabled(ativar);
	}
	
	/**
	 * Replaces any existing entries with the given list in order. A null list throws
	 * NullPointerException at the loop; pass an empty list to clear.
	 */
	public void setFrasesDiasAgendamento(List<DiaTituloFraseDTO> dias) {
		textDiasAgendamento.limparDias();
		for (DiaTituloFraseDTO d : dias)
    	{
    		textDiasAgendamento.adicionarDias(d);
    	}
	}
	
	
	/**
	 * Returns whatever CampoTituloFraseDias.getDias returns, which after an OK in the editor
	 * reflects the entries re-added in actionPerformed.
	 */
	public List<DiaTituloFraseDTO> getFrasesDias() {
		return textDiasAgendamento.getDias();
	}

	/**
	 * Maps null to an empty string and returns any other text unchanged.
	 */
	private String validarNull(String texto)
    {
        if (null == texto)
        {
            return "";
        }
        return texto;
    }
}
