/*
 * Collects the extra per-exam data an external lab asks for through a modal Swing dialog, and
 * writes it into the exam and requisition records. carregaAdicionais walks the requisition's exam
 * list and calls carregaDadosAdicionais once per distinct exam and material pair. That method
 * fetches the exam's XML through DadosAdicionaisService and parses it into InfoComplementar items.
 * It then either copies their current values or fills the dialog with configurarDadosAdicionais
 * and shows it. Each value, keyed by the item's tag, goes through atualizaValores. The cancelado
 * and isConfirmarDados fields carry state between the button handler, the dialog check and later
 * calls.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.service.exportadores.DadosAdicionaisService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DadosAdicionaisAlvaro extends JDialog implements DadosAdicionais, ActionListener{

	
	protected static final String EXR_VOLUMEDIURESE = "exr_volumediurese";
	protected static final String EXR_PLAQUETA = "exr_plaquetas";
	protected static final String EXR_IDADE = "exr_idade";
	protected static final String PAC_DUM = "pac_dum";
	protected static final String REQ_ALTURA = "req_altura";
	protected static final String REQ_PESO = "req_peso";
	protected static final String PAC_CPF = "pac_cpf";
	protected static final String TIPO = "tipo";
	protected static final String ALTURA = "altura";
	protected static final String PESO = "peso";
	protected static final String VOLUME = "volume";
	protected static final String DUM = "data";
	protected static final String IDADE = "idade";
	protected static final String RG = "rg";
	protected static final String CPF = "cpf";
	protected static final String NUMERO = "numero";
	protected static final String TEMPO = "tempo";
	protected static final String IDADE_GESTACIONAL = "idade gestacional (semanas)";
	protected static final String NOROVIRUSRNA = "NorovirusRNA";
	protected static final String TIPO_AMOSTRA = "TipoAmostra";
	protected static final String NUMERO_CADEIA_CUSTODIA = "NumeroCadeiaCustodia";
	protected static final String IDADE_MATERNA = "IdadeMaterna";
	protected static final String LEUCOCITOS = "leucocitos";
	List<DadoAdicional>  dados;
	
    protected JPanel panelExame = new JPanel(new GridBagLayout());
    protected JPanel panelDados = new JPanel(new GridBagLayout());
    JPanel panelBotoes = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    JButton botaoOk = ComponenteFactory.novoJButton("Ok",'O',this);
    JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar",'C',this);
    
    JLabel labelExame = new JLabel();
    JLabel labelRequisicao = new JLabel();
	private DadosAdicionaisService service;
	/**
	 * When true, the dialog is shown even for items that already carry values, so the user
	 * confirms them. It is set by the three-argument carregaAdicionais and kept for later calls on
	 * this instance.
	 */
	private boolean isConfirmarDados = false;
	/**
	 * Cleared only by the Ok branch of actionPerformed, and read by carregaDadosAdicionais right
	 * after the modal dialog returns.
	 */
	protected boolean cancelado = true;
    
    /**
     * Builds the fixed frame once: header panel north, input rows centre, buttons south. The
     * header and input panels are refilled per exam by configurarDadosAdicionais, so one instance
     * can be shown repeatedly.
     */
    public DadosAdicionaisAlvaro(){
    	super(Laboratorio.getInstancia());
        setModal(true);
        setLayout(new BorderLayout());

        add(panelDados, BorderLayout.CENTER);
        panelBotoes.add(botaoOk);
        panelBotoes.add(botaoCancelar);
        add(panelBotoes,java.awt.BorderLayout.SOUTH);
        add(panelExame,java.awt.BorderLayout.NORTH);
        
        setTitle("Dados Adicionais");

        Funcoes.montaEnter(panelDados);
        Funcoes.montaEnter(panelBotoes);
        service = new DadosAdicionaisService();
    }
    
    /**
     * Rebuilds both panels for one exam. Rows 0 and 1 of the header hold the requisition and exam
     * labels. Each InfoComplementar then gets a row with its name in column 0 and an editor in
     * column 1 that takes the spare width; text-field rows also get the unit in column 2. Each
     * editor's name is set to the item's tag, which is how carregaDadosAdicionais later maps the
     * typed value back to the item.
     */
    public void configurarDadosAdicionais(List<InfoComplementar> infoComplementar, String exame, String requisicao, String paciente) {
  
        GridBagConstraints c = new GridBagConstraints();
        
        labelExame.setText("Exame: "+exame);
        labelRequisicao.setText("Requisição:"+requisicao+ " - "+paciente);
        
        panelExame.removeAll();
        panelExame.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        panelExame.add(labelRequisicao, c);

        c.gridy++;
        panelExame.add(labelExame, c);


        
        panelDados.removeAll();
        panelDados.setLayout(new GridBagLayout());
        c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;

        int i = 0;        
        c.gridy = 0;

        for (InfoComplementar info : infoComplementar) {

        	JLabel labelDado = new JLabel(info.getNome());
			JLabel labelUnidade = new JLabel(info.getUnidade());

			c.gridx = 0;
			c.weightx = 0;
			c.fill = java.awt.GridBagConstraints.NONE;
			panelDados.add(labelDado, c);
			

            // The in-vitro fertilisation item gets a Sim/Não combo preset to Não instead of a text
            // field, and its row has no unit label.
            if (info.getTag().equalsIgnoreCase("FertilizacaoInVitro")) {
            	
            	javax.swing.JComboBox comboTextoFiltro = ComponenteFactory.novoJComboBox(new String[] { "Sim", "Não" });
            	comboTextoFiltro.setSelectedIndex(1); 
            	comboTextoFiltro.setPreferredSize(new Dimension(100, 20)); 
            	comboTextoFiltro.setName(info.getTag());
            	
            	if (comboTextoFiltro != null)
        			ScreenUtil.requisitarFoco(comboTextoFiltro);
            	
            	c.gridx = 1;
            	c.weightx = 1;
            	c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        	    panelDados.add(comboTextoFiltro, c);

				// The next row index is set before i is incremented: after item 0, gridy becomes 1
				// and i becomes 1, so rows stay contiguous.
				c.gridy = i + 1;
				
				if (++i == 0)
	    			ScreenUtil.requisitarFoco(comboTextoFiltro);
            	
            }else{

            	// The editor built depends on the tag, compared case-insensitively except for the
            	// custody-chain number, which matches any tag containing that text with exact
            	// case. Every branch preloads info.getValor().toString(), so a null value throws
            	// NullPointerException.
            	TTextField editDado = null;

            	/*
            	 * Cria o campo de acordo com o tipo do dado
            	 */
            	if(info.getTag().equalsIgnoreCase(TIPO) || 
            	   info.getTag().equalsIgnoreCase("IdadeGestacionalSemanas") ||
            	   info.getTag().equalsIgnoreCase("IdadeGestacional")){     	   
            		
            		editDado = ComponenteFactory.novoTTextField(2, 1);
            		editDado.setText(info.getValor().toString());

            	}else if (info.getTag().equalsIgnoreCase(IDADE)) {
            		
        			editDado = ComponenteFactory.novoTTextField(3, 1);
        			editDado.setText(info.getValor().toString());

            	}else if (info.getTag().equalsIgnoreCase(VOLUME)) {
            		
        			editDado = new TTextField(4, TTextField.INTEIRO);
        			editDado.setText(info.getValor().toString());

            	}else if (info.getTag().equalsIgnoreCase(TEMPO)) {
            		
        			editDado = new TTextField(5, TTextField.TEMPO);
        			editDado.setText(info.getValor().toString());
            		
            	}else if (info.getTag().equalsIgnoreCase(PESO)) {
            		
    				editDado = ComponenteFactory.novoTTextField(5, 2);
        			editDado.setText(info.getValor().toString());
            		
            	}else if (info.getTag().equalsIgnoreCase(ALTURA)) {
            		
            		editDado = ComponenteFactory.novoTTextField(3, 2);
            		editDado.setText(info.getValor().toString());
            			
            	}else if (info.getTag().equalsIgnoreCase("dum") || info.getTag().equalsIgnoreCase(DUM)) {

            		editDado = ComponenteFactory.novoTTextField(10, 4);
        			editDado.setText(info.getValor().toString());
        			
        		}else if (info.getTag().equalsIgnoreCase(CPF)) {
            		
        			
        			editDado = ComponenteFactory.novoTTextField(14, 5);
        			editDado.setText(info.getValor().toString());
        			
        		}else if (info.getTag().equalsIgnoreCase(RG)) {

        			editDado = ComponenteFactory.novoTTextField(18, 5);
        			editDado.setText(info.getValor().toString());
        			
        		}else if (info.getTag().equalsIgnoreCase(NOROVIRUSRNA)) {

        			editDado = ComponenteFactory.novoTTextField(50, 3);
        			editDado.setText(info.getValor().toString());
        			
        		}else if (info.getTag().equalsIgnoreCase(TIPO_AMOSTRA)) {

        			editDado = ComponenteFactory.novoTTextField(50, 3);
        			editDado.setText(info.getValor().toString());
        			
        		}else if (info.getTag().contains(NUMERO_CADEIA_CUSTODIA)) {

        			editDado = ComponenteFactory.novoTTextField(50, 3);
        			editDado.setText(info.getValor().toString());
        			
        		}else if (info.getTag().equalsIgnoreCase(IDADE_MATERNA)) {

        			editDado = ComponenteFactory.novoTTextField(3, 1);
        			editDado.setText(info.getValor().toString());
        			
        		}else if (info.getTag().equalsIgnoreCase(LEUCOCITOS)) {

        			editDado = ComponenteFactory.novoTTextField(10, 1);
        			editDado.setText(info.getValor().toString());
        			
        		}else{
        			
        			// Any tag not matched above gets a TTextField of type DECIMAL.
        			editDado = new TTextField(5, TTextField.DECIMAL, 2);
        			editDado.setText(info.getValor().toString());
        		}
            	
            	editDado.setPreferredSize(new Dimension(100, 20));

                editDado.setName(info.getTag());
                
                if (editDado != null)
        			ScreenUtil.requisitarFoco(editDado);
      
            	
            	c.gridx = 1;
            	c.weightx = 1;
            	c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        	    panelDados.add(editDado, c);
        	    

    	    	c.gridx = 2;
        	    c.weightx = 0;
            	c.fill = java.awt.GridBagConstraints.NONE;

            	panelDados.add(labelUnidade, c);

				c.gridy = i + 1;
				
				if (++i == 0)
	    			ScreenUtil.requisitarFoco(editDado);
            }
        }
        
        setLocationRelativeTo(getParent());
        pack();
    }

	/**
	 * Returns true when there is nothing to collect or every distinct exam succeeded, and false at
	 * the first exam that fails, leaving later exams untouched. Exams are keyed by exa_codigo
	 * followed by mco_codigo. A repeat of the same pair, for example codes GLI and 1 again giving
	 * key GLI1, reuses the first record's dadosadicionais without asking again.
	 */
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {

		ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
		if (exames == null || exames.isEmpty())
			return true;
		Map<String,Registro> chaves = new HashMap<String, Registro>();
		
		for (Registro r : exames) {
			String chave = r.getString("exa_codigo").concat(r.getString("mco_codigo"));
			if(chaves.containsKey(chave)){
				r.setValor("dadosadicionais", chaves.get(chave).getValor("dadosadicionais"));
			}else{
				chaves.put(chave, r);
				if (!carregaDadosAdicionais(codLabExterno, r, requisicao)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true when the exam has no XML or its values were stored. Returns false on cancel, an
	 * empty text field or an SQLException. Because && binds tighter than ||, the dialog condition
	 * reads as: items lack values, or (confirmation mode is on and there is at least one item).
	 * Otherwise the parsed values are stored directly.
	 */
	public boolean carregaDadosAdicionais(String codLabExterno, Registro exa,Registro req) {
		
		String exame = exa.getString("exa_codigo");
		String paciente = req.getString("pac_codigo");
		String requisicao = req.getString("req_codigo");

		try {
			// One accumulator per exam: atualizaValores appends each name=value pair to it and
			// rewrites dadosadicionais from the whole list.
			List<String> dadosComValores = new ArrayList<String>();
			String xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());		
			
			if(Funcoes.textoVazio(xml))
				return true;
		
			ExameAlvaro exAlvaro = new ExameAlvaro(xml);
			List<InfoComplementar> infoComplementares = service.carregaInfoComplementarAlvaro(exAlvaro,exa,req);
			
			if(!service.contemValores(infoComplementares) || isConfirmarDados && !infoComplementares.isEmpty()){

				configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);
				// Blocks until Ok or Cancel because the dialog is modal. Anything other than Ok
				// leaves cancelado set, so the check below rejects it.
				cancelado = true;
				setVisible(true);
				if (cancelado) {
					Funcoes.mensagem(this, "Os dados adicionais do exame  " + exame + " não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
					return false;
				}
				
				// Only text fields and combos are read; labels are skipped. An empty text field
				// aborts the exam with a message, while values written by earlier fields in this
				// loop stay on the records.
				for (Component c : panelDados.getComponents()) {
	            	
					if (c instanceof TTextField) {
						TTextField textField = (TTextField) c;
						if (Funcoes.textoVazio(textField)) {
							Funcoes.mensagem(this, "Os dados adicionais do exame  " + exame + " não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
							return false;
						}
						
						String valor = ((TTextField)c).getText();
						String nomeCampo = ((TTextField)c).getName();
						atualizaValores(valor, nomeCampo, exa, req, dadosComValores);
						
	            	}else if(c instanceof JComboBox){

	            		JComboBox combo = (JComboBox) c;
	            		String valor = combo.getSelectedItem().toString();
						String nomeCampo = ((JComboBox)c).getName();
						atualizaValores(valor, nomeCampo, exa, req, dadosComValores);
	            		
	            	}
	                
				} 
			}else{

				// With no dialog, each item's tag and current value go through the same
				// normalisation as typed input.
				for (InfoComplementar info : infoComplementares) {
					atualizaValores(info.getValor().toString(), info.getTag(), exa, req, dadosComValores);
				}
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	
	}

	/**
	 * Normalises one value by field name and writes it to the records; the name checks are
	 * case-sensitive substring matches. Commas become dots, and numeric text is parsed, anything
	 * else counting as 0. Example for name peso with input 72,6: it becomes 72.6, rounds to 73,
	 * and is stored as exr_peso=73.
	 */
	public static void atualizaValores(String valor, String nomeCampo, Registro exa, Registro req, List<String> dadosComValores) {
		
		boolean isVolume = nomeCampo.contains(VOLUME); 
		boolean isPeso = nomeCampo.contains(PESO);
		boolean isAltura = nomeCampo.contains(ALTURA);
		boolean isDum = nomeCampo.contains(DUM) || nomeCampo.contains("dum");
		boolean isFertilizacao = nomeCampo.contains("Fertilizacao");
		
		valor = valor.replace(",",".");
		
		float v = !Funcoes.textoVazio(valor) && Funcoes.isNumeric(valor) ? Float.valueOf(valor) : 0f;
		
		// Volume is truncated, not rounded: 1500,9 gives 1500. It is written to exr_volumediurese
		// rather than to an exr_ column named after the tag.
		if(isVolume){
			valor = String.valueOf((int)v);
			exa.setValor(EXR_VOLUMEDIURESE, valor);
		}
		if(isPeso){
			int peso = Math.round(v);	
			valor = String.valueOf(peso);
		}
		// A height containing a point is multiplied by 100 and rounded: 1,75 becomes 1.75 and then
		// 175. A height without a point is kept as typed.
		if (isAltura) {
			String altura = valor.contains(".") ? String.valueOf(Math.round(v * 100)) : valor;
			valor = altura;
		}

		// isDum matches any name containing data or dum; such a value goes to the requisition's
		// pac_dum with only commas replaced. Every other value is passed through limpaString with
		// the separators , . / -.
		if(isDum)
			req.setValor(PAC_DUM, valor);
		else
			valor = StringUtil.limpaString(valor, new String[] { ",", ".", "/", "-" });
		
		// The combo's Não is stored as Nao.
		if(isFertilizacao && valor.equalsIgnoreCase("Não"))
			valor = "Nao";
		

		// Date and volume already went to their own columns, so they are not written again under
		// exr_<name>.
		if(!isDum && !isVolume)
			exa.setValor("exr_"+nomeCampo, valor);
		
		// The joined string holds every pair collected so far for this exam, for example peso=73
		// and altura=175 joined by the @carac#xA; separator. It replaces the previous
		// dadosadicionais on each call.
		dadosComValores.add(nomeCampo+"="+valor);
		
		String adicionais = StringUtil.implode(dadosComValores, "@carac#xA;");
		exa.setValor("dadosadicionais",adicionais);
	}
	
    /**
     * Both buttons hide the modal dialog, which returns control to setVisible(true) in
     * carregaDadosAdicionais. Ok marks the input accepted; Cancel leaves cancelado true and blanks
     * every text field.
     */
    @Override
    public void actionPerformed(ActionEvent e){

        if (e.getSource() == botaoOk){
            cancelado = false;
            setVisible(false);
        }else if(e.getSource() == botaoCancelar){
			for (Component c : panelDados.getComponents()) {

				if (c instanceof TTextField) 
					((TTextField) c).setText("");
			}
            setVisible(false);
        }
    }

	/**
	 * Stores the confirmation flag on the instance before delegating, so it also applies to later
	 * two-argument calls on the same object.
	 */
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		
		this.isConfirmarDados  = isConfirmarDados;
		return carregaAdicionais(codLabExterno, requisicao);
	}

	/**
	 * Always returns an empty list; this class loads its items through the service in
	 * carregaDadosAdicionais.
	 */
	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno, Statement st) throws NumberFormatException, SQLException {
		return Collections.<InfoComplementar>emptyList();
	}
	
}
