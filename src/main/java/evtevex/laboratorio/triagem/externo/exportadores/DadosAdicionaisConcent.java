/*
 * Gathers the extra data an exam needs before a requisition goes to an external lab, either from
 * values the service already holds or by asking the user in a modal dialog. carregaAdicionais
 * walks the requisition's exam list and handles each exam and material pair once. For each pair,
 * carregaDadosAdicionais gets the exam XML from the service and builds the info list, then either
 * writes the values directly or fills the dialog and reads its fields back after it closes.
 * atualizaValores normalizes each value, writes it into the exam or requisition record and builds
 * the "dadosadicionais" text.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DadosAdicionaisConcent extends JDialog 
											implements DadosAdicionais, ActionListener{

	/**
	 * Record keys that atualizaValores writes to: volume goes to EXR_VOLUMEDIURESE on the exam,
	 * and the DUM date goes to PAC_DUM on the requisition.
	 */
	protected static final String EXR_VOLUMEDIURESE = "exr_volumediurese";
	protected static final String EXR_PLAQUETA = "exr_plaquetas";
	protected static final String EXR_IDADE = "exr_idade";
	protected static final String PAC_DUM = "pac_dum";
	protected static final String REQ_ALTURA = "req_altura";
	protected static final String REQ_PESO = "req_peso";
	protected static final String PAC_CPF = "pac_cpf";
	
	/**
	 * Tags matched against InfoComplementar tags and field names; atualizaValores matches with
	 * contains, so any name containing "data" is treated as DUM.
	 */
	protected static final String TIPO = "tipo";
	protected static final String ALTURA = "altura";
	protected static final String PESO = "peso";
	protected static final String VOLUME = "volume";
	protected static final String DUM = "data";
	protected static final String IDADE = "idade";
	protected static final String RG = "rg";
	protected static final String CPF = "cpf";
	protected static final String NUMERO = "numero";
	
	List<InfoComplementar> dados;
	
	JPanel panelExame = new JPanel(new GridBagLayout());
	JPanel panelDados = new JPanel(new GridBagLayout());
	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	JButton botaoOk = ComponenteFactory.novoJButton("Ok", 'O', this);
	JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	
	JLabel labelExame = new JLabel();
	JLabel labelRequisicao = new JLabel();
	
	private DadosAdicionaisService service;
	
	/**
	 * When true, the dialog is shown even if the service already found values; it is set only by
	 * the three-argument carregaAdicionais and stays set for later calls on this instance.
	 */
	private boolean isConfirmarDados = false;
	
	/**
	 * The dialog is modal and owned by the main window, so setVisible(true) in
	 * carregaDadosAdicionais blocks until OK or Cancel hides it.
	 */
	public DadosAdicionaisConcent(){
		super(Laboratorio.getInstancia());
		this.setModal(true);
		setLayout(new BorderLayout());
		
		add(panelDados, BorderLayout.CENTER);
		panelBotoes.add(botaoOk);
		panelBotoes.add(botaoCancelar);
		
		add(panelBotoes, BorderLayout.SOUTH);
		add(panelExame, BorderLayout.NORTH);
		
		this.setTitle("Dados Adicionais");
		Funcoes.montaEnter(panelDados);
		Funcoes.montaEnter(panelBotoes);
		
		service = new DadosAdicionaisService();
	}

	/**
	 * Both panels are cleared and rebuilt on every call so one dialog can serve each exam in turn;
	 * each info gets a row with its name label, an input field named by its tag, and a unit label.
	 */
	public void configurarDadosAdicionais(List<InfoComplementar> infoComplementar, String exame, String requisicao, String paciente) {

		TTextField editDado;
		JLabel labelDado, labelUnidade;
		GridBagConstraints c = new GridBagConstraints();

		//Configura o Painel dos do Exame
		labelExame.setText("Exame: " + exame);
		labelRequisicao.setText("Requisição:" + requisicao + " - " + paciente);

		panelExame.removeAll();
		panelExame.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;			
		c.gridx = 0;
		c.gridy = 0;

		panelExame.add(labelRequisicao, c);
		c.gridy++;
		panelExame.add(labelExame, c);

		//Configura o Painel dos Dados dos Exame
		panelDados.removeAll();
		panelDados.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;

		int i = 0;

		for (InfoComplementar info : infoComplementar) {
			labelDado = new JLabel(info.getNome());
			labelUnidade = new JLabel(info.getUnidade());

			c.gridx = 0;
			c.weightx=0;
			c.fill=GridBagConstraints.NONE;
			panelDados.add(labelDado, c);

			// Weight and height get a two-decimal field and volume an integer field, and these are
			// prefilled with the stored value; any other tag starts empty.
			if(info.getTag().equalsIgnoreCase(PESO) ||info.getTag().equalsIgnoreCase(ALTURA) ){
				editDado = ComponenteFactory.novoTTextField(5, 2);
				editDado.setText(info.getValor().toString());

			} else if(info.getTag().equalsIgnoreCase(VOLUME) ){
				editDado = new TTextField(4, TTextField.INTEIRO);
				editDado.setText(info.getValor().toString());

			} else if(info.getTag().equalsIgnoreCase(PESO)||info.getTag().equalsIgnoreCase(ALTURA)){
				editDado = ComponenteFactory.novoTTextField(5, 2);
				editDado.setText(info.getValor().toString());
			} else {
				editDado = ComponenteFactory.novoTTextField(15, 3);
			}

			editDado.setPreferredSize(new Dimension(100, 20));
			// The field name carries the tag, which is how the read-back loop and atualizaValores
			// know what each field holds.
			editDado.setName(info.getTag());

			c.gridx = 1;
			c.weightx=1;
			c.fill=GridBagConstraints.HORIZONTAL;
			panelDados.add(editDado, c);

			c.gridx = 2;
			c.weightx=0;
			c.fill=GridBagConstraints.NONE;
			panelDados.add(labelUnidade, c);

			// The row index moves on after the row is added, so the next info goes on row i + 1.
			c.gridy = i + 1;

			// Only the first field gets focus.
			if (i++ == 0) {
				ScreenUtil.requisitarFoco(editDado);
			}
		}

		this.setLocationRelativeTo(this.getParent());
		this.pack();
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {
		ArrayList<Registro> exames = (ArrayList)requisicao.getValor("listaexames");
		
		// With no exams there is nothing to collect, so this counts as success.
		if(exames == null || exames.size() == 0) return true;

		Statement st = Conexao.getStatement();

		//chave: exame + material
		Map<String, Registro> chaves = new HashMap<>();
		
		for (Registro r : exames) {
			// The key joins the two codes with no separator; for example, exam "GLI" with material
			// "SOR" gives "GLISOR".
			String chave = r.getString("exa_codigo").concat(r.getString("mco_codigo"));
			
			//Se a chave já foi processada, reaproveita os dados adicionais dela
			if(chaves.containsKey(chave)) {
				// A repeated pair copies only the first occurrence's "dadosadicionais" text, not
				// its exr_ fields.
				r.setValor("dadosadicionais", chaves.get(chave).getValor("dadosadicionais"));
				continue;
			}
			chaves.put(chave, r);
			
			// The first failure stops the loop; exams already handled keep the values written to
			// them.
			if (!carregaDadosAdicionais(codLabExterno, st, r, requisicao))
				return false;
		}

		return true;
	}
	
	private boolean carregaDadosAdicionais(String codLabExterno, Statement st, Registro exa, Registro req) {
		String exame = exa.getString("exa_codigo");
		exa.getString("mco_codigo");
		String paciente = req.getString("pac_codigo");
		String requisicao = req.getString("req_codigo");
		List<String> dadosComValores = new ArrayList<>();
		
		String xml;
		
		try {
			xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());
			
			// An empty XML means this exam needs no extra data.
			if (Funcoes.textoVazio(xml))
				return true;
			
			ExameAlvaro exAlvaro = new ExameAlvaro(xml);
			
			List<InfoComplementar> infoComplementares = service.carregaInfoComplementarConcent(exAlvaro, exa, req) ;			
			
			// When values exist and no confirmation was asked for, they are written straight away
			// without opening the dialog.
			if (service.contemValores(infoComplementares)) {
				if (!isConfirmarDados || infoComplementares.isEmpty()) {
					for (InfoComplementar info : infoComplementares ) {
						atualizaValores(info.getValor().toString(), info.getTag(), exa, req, dadosComValores);
					}
					return true;
				}
			}
			
			configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);

			// Blocks here until OK or Cancel hides the dialog.
			this.setVisible(true);

			// Cancel clears every field, so after a cancel the first field is empty and the exam
			// is reported as not filled. Fields before an empty one have already been written.
			for (Component c : panelDados.getComponents()) {
				if (c instanceof TTextField) {
					TTextField textField = (TTextField) c;
					if (Funcoes.textoVazio(textField)) {
						Funcoes.mensagem(this, "Os dados adicionais do exame "+exame+" não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
						return false;

					} else {
						String valor = ((TTextField)c).getText();
						atualizaValores(valor, ((TTextField) c).getName(), exa, req, dadosComValores);
					}
				}
			}
			
		} catch (SQLException e) {
			// A database error fails the exam without showing a message.
			return false;
		}
		
		return true;
	}

	/**
	 * Worked examples: height "1,75" becomes 1.75, and because it has a dot it becomes
	 * round(175.0) = "175"; weight "72,6" becomes round(72.6) = "73"; volume "1500,5" is cut to
	 * "1500". A value that is not numeric gives v = 0, so a weight becomes "0".
	 */
	public static void atualizaValores(String valor, String nomeCampo, Registro exa, Registro req, List<String> dadosComValores) {
		boolean isVolume = nomeCampo.contains(VOLUME);
		boolean isPeso = nomeCampo.contains(PESO);
		boolean isAltura = nomeCampo.contains(ALTURA);
		boolean isDum = nomeCampo.contains(DUM);
		
		valor = valor.replace(",",".");
		float v = !Funcoes.textoVazio(valor) && Funcoes.isNumeric(valor)?Float.valueOf(valor):0;

		if (isVolume) {
			valor = String.valueOf( (int) v);
			exa.setValor(EXR_VOLUMEDIURESE, valor);
		}
		
		if (isPeso) {
			int peso = Math.round(v);
			valor = String.valueOf(peso);				
		}

		if (isAltura) {
			// A height typed without a decimal point is kept exactly as typed.
			String altura = valor.contains(".") ? String.valueOf(Math.round(v * 100)) : valor;
			valor = altura;				
		}

		if (isDum) {
			req.setValor(PAC_DUM, valor);
		}
		
		// Strips separators, so a date such as dd/mm/aaaa is reduced to its digits before it is
		// stored and listed.
		valor = StringUtil.limpaString(valor, new String[] {",", ".", "/", "-"});
		
		// DUM and volume were already stored under their own keys; every other field goes to
		// "exr_" plus its name.
		if (!isDum && !isVolume) {
			exa.setValor("exr_".concat(nomeCampo), valor);
		}
		
		// The caller's list grows with each field of the same exam, so "dadosadicionais" is
		// rewritten each time with all pairs seen so far. The pairs are joined with the XML
		// line-feed reference.
		dadosComValores.add(nomeCampo+"="+valor);
		
		String adicionais = StringUtil.implode(dadosComValores,"&#xA;"); //quebra de linha							
		exa.setValor("dadosadicionais", adicionais);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK only hides the dialog and leaves the typed values for carregaDadosAdicionais to read.
		if (e.getSource() == botaoOk) {
			setVisible(false);
		} else if (e.getSource() == botaoCancelar) {
			for (Component c : panelDados.getComponents()) {
				if (c instanceof TTextField) {
					((TTextField)c).setText("");
				}
			}
			setVisible(false);
		}
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		// The flag is stored on the instance before delegating, so it also affects any later
		// calls.
		this.isConfirmarDados = isConfirmarDados;
		return carregaAdicionais(codLabExterno, requisicao);
	}
	
	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno, Statement st) throws NumberFormatException, SQLException {
		// This form loads nothing and always returns an empty list.
		return Collections.emptyList();
	}
}
