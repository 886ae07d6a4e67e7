/*
 * Modal Swing dialog that lets the user assign a label number to each exam of a requisition,
 * either as free text or as a number taken from a configured numeric range. The caller fills the
 * grid with adicionarExames, which looks up each exam's tube code in the database. In range mode
 * it may then call preencheFaixa to number the tubes automatically. After the dialog closes, the
 * caller reads isOK, getUltimaFaixaUltilizada and the per-row getters. Editing goes one row at a
 * time: space or double-click loads a row into the top panel through alteraLinha, and the OK
 * button writes the typed value back, possibly also to sibling rows.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * The instance registers itself as a DisposeListener when its owner is a Laboratorio. The field
 * linhaAlterada is the state shared between row selection and the OK button handler.
 */
class EtiquetasExameRede extends JDialog implements DisposeListener{

	private JPanel panelTopo = new JPanel(new BorderLayout());
	private JPanel panelInfoRequisicao = new JPanel(null);
	private JPanel panelEditaEtiqueta = new JPanel(null);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelCentro = new JPanel(new BorderLayout());

	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JLabel labelFilial = new JLabel("Filial:");
	private JLabel labelRequisicao = new JLabel("Requisição:");
	private JLabel labelPaciente = new JLabel("Paciente:");
	private JLabel labelDescFilial = new JLabel();
	private JLabel labelDescRequisicao = new JLabel();
	private JLabel labelDescPacienteCodigo = new JLabel();
	private JLabel labelDescPacienteNome = new JLabel();

	private JLabel labelEtiqueta = new JLabel("Etiqueta");
	private JLabel labelCodExame = new JLabel();
	private JLabel labelCodMaterial = new JLabel();
	private JLabel labelDescExame = new JLabel();
	private TTextField txtEtiqueta = new TTextField(12);
	private JButton buttonOKEtiqueta = new JButton("OK");

	private JTable tableExame = new JTable();
	private JScrollPane scrollExame = new JScrollPane(tableExame);	
	/**
	 * Only five columns have titles, but adicionarExames passes a sixth value per row, which sits
	 * at index COLUNA_DIGITADO_ETQ.
	 */
	private ModeloGridTable modeloExame = new ModeloGridTable(new String[] {"Código","Mat.","Descrição","Etiqueta","Tubo"});

	private Registro requisicao;
	private boolean utilizaFaixa;
	/**
	 * Read from the configuration string only in range mode and left at 0 otherwise. The OK
	 * handler does not use this field, because it reads the value again into a local variable of
	 * the same name.
	 */
	private int ultimaFaixaEnviada = 0;
	/**
	 * Set by preencheFaixa to the last number it handed out, and raised by Save to the highest
	 * range number found in the grid; callers read it through getUltimaFaixaUltilizada.
	 */
	private int ultimaFaixaUltilizada = 0;
	private String configuracaoLabExterno;
	/**
	 * Becomes true only when Save passes validation; Cancel sets it back to false.
	 */
	private boolean isOK = false;
	/**
	 * Holds the index of the row loaded into the edit panel, and -1 when no row is loaded; the OK
	 * handler resets it to -1 after each edit.
	 */
	private int linhaAlterada = -1;

	public static final int COLUNA_CODIGO = 0;
	public static final int COLUNA_MATERIAL = 1;
	public static final int COLUNA_DESCRICAO = 2;
	public static final int COLUNA_ETIQUETA_FAIXA = 3;
	public static final int COLUNA_RECIPIENTE = 4;
	public static final int COLUNA_DIGITADO_ETQ = 5;

	public EtiquetasExameRede(Frame owner, Registro requisicao, String configuracaoLabExterno) {
		super(owner,"Etiquetas de exames");
		this.requisicao = requisicao;
		this.configuracaoLabExterno = configuracaoLabExterno;
		// Range mode is on only when the setting is exactly "true". In that mode 'ultimaFaixa'
		// goes through Integer.parseInt outside the try block, so a non-numeric value makes the
		// constructor throw.
		utilizaFaixa = StringUtil.getValor(configuracaoLabExterno, "utilizaFaixa").equals("true");
		if(utilizaFaixa){
			ultimaFaixaEnviada = Integer.parseInt(StringUtil.getValor(configuracaoLabExterno, "ultimaFaixa"));
		}
		if (owner instanceof Laboratorio) {
			((Laboratorio)owner).addDisposeListener(this);
		}
		// Setup errors are shown through ErrorLogger instead of being thrown, so the caller still
		// receives a dialog even if it is only partly built.
		try {
			jbInit();
		}
		catch(Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	public void jbInit() throws Exception{

		this.setSize(520, 420);
		this.setLocationRelativeTo(getParent());
		this.setModal(true);
		tableExame.setModel(modeloExame);
		modeloExame.setColumnSize(new int[]{60,60,0,130,50}, tableExame);
		buttonOKEtiqueta.setEnabled(false);
		txtEtiqueta.setEnabled(false);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelTopo,BorderLayout.NORTH);
		getContentPane().add(panelBotoes,BorderLayout.SOUTH);
		getContentPane().add(panelCentro,BorderLayout.CENTER);

		panelTopo.add(panelInfoRequisicao,BorderLayout.NORTH);
		panelTopo.add(panelEditaEtiqueta,BorderLayout.SOUTH);

		panelInfoRequisicao.setBorder(BorderFactory.createTitledBorder("Informações da requisição"));
		panelInfoRequisicao.add(labelFilial);
		panelInfoRequisicao.add(labelDescFilial);
		panelInfoRequisicao.add(labelRequisicao);
		panelInfoRequisicao.add(labelDescRequisicao);
		panelInfoRequisicao.add(labelPaciente);
		panelInfoRequisicao.add(labelDescPacienteCodigo);
		panelInfoRequisicao.add(labelDescPacienteNome);

		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);
		panelCentro.add(scrollExame,BorderLayout.CENTER);

		panelEditaEtiqueta.setBorder(BorderFactory.createTitledBorder("Exame"));
		panelEditaEtiqueta.add(labelEtiqueta);
		panelEditaEtiqueta.add(labelCodExame);
		panelEditaEtiqueta.add(labelCodMaterial);
		panelEditaEtiqueta.add(labelDescExame);
		panelEditaEtiqueta.add(txtEtiqueta);
		panelEditaEtiqueta.add(buttonOKEtiqueta);

		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');
		tableExame.setToolTipText("Barra de espaços / duplo clique para editar");

		panelInfoRequisicao.setPreferredSize(new Dimension(100,65));
		labelFilial.setBounds(5, 19, 59, 20);
		labelDescFilial.setBounds(65, 19, 89, 20);
		labelRequisicao.setBounds(160, 19, 79, 20);
		labelDescRequisicao.setBounds(240, 19, 89, 20);
		labelPaciente.setBounds(5, 40, 59, 20);
		labelDescPacienteCodigo.setBounds(65, 40, 89, 20);
		labelDescPacienteNome.setBounds(155, 40, 349, 20);

		panelEditaEtiqueta.setPreferredSize(new Dimension(100,45));
		labelCodExame.setBounds(5, 19, 69, 20);
		labelCodMaterial.setBounds(75, 19, 80, 20);
		labelDescExame.setBounds(156, 19, 150, 20);
		txtEtiqueta.setBounds(307, 19, 150, 20);
		buttonOKEtiqueta.setBounds(458, 19, 40, 20);
		buttonOKEtiqueta.setMargin(new Insets(2,2,2,2));

		labelDescFilial.setText(requisicao.getString("fil_codigo"));
		labelDescRequisicao.setText(requisicao.getString("req_codigo"));
		labelDescPacienteCodigo.setText(requisicao.getString("pac_codigo"));
		labelDescPacienteNome.setText(requisicao.getString("pac_nome"));
		tableExame.grabFocus();

		Funcoes.montaEnter(panelTopo);
		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelCentro);

		ScreenUtil.setBorda(new Component[]{
				labelCodExame,labelCodMaterial,labelDescExame,labelDescFilial,
				labelDescRequisicao,labelDescPacienteCodigo,labelDescPacienteNome},
				new TitledBorder(""));

		// Each time the dialog is shown, the first row is selected and the table takes focus, so
		// the user can start editing with the space bar right away.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				if(modeloExame.getRowCount()>0){
					tableExame.setRowSelectionInterval(0, 0);
					tableExame.grabFocus();
				}
			}
		});

		buttonCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				EtiquetasExameRede.this.setVisible(false);
			}
		});

		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {					
				// Any row whose label cell is null or empty blocks saving. The message names
				// either the range value or the label number, depending on the mode.
				if(!todosPreenchidos()){
					Funcoes.mensagem(EtiquetasExameRede.this,
							"Alguns exames estão sem ".concat(utilizaFaixa?"a faixa preenchida":"o número da etiqueta").concat(", \né necessário informar para Salvar."),
							Funcoes.MENSAGEM_ERRO);
				}else{
					// Each row value is taken to length 12 with Funcoes.preencheZero, and
					// characters 5 to 11 are parsed. For example, "123450001234" yields "0001234",
					// which is 1234. The field is only ever raised here, and a non-numeric cell
					// makes parseInt throw.
					if(utilizaFaixa){
						for(int i = 0;i<modeloExame.getRowCount();i++){
							// etiqueta = laboratório (3) + ano (2) + faixa (7)
							int faixa = Integer.parseInt(Funcoes.preencheZero(modeloExame.getValueAt(i, COLUNA_ETIQUETA_FAIXA).toString(), 12).substring(5,12));
							if(faixa>ultimaFaixaUltilizada){
								ultimaFaixaUltilizada = faixa;
							}
						}
					}						
					isOK = true;
					EtiquetasExameRede.this.setVisible(false);
				}
			}			
		});

		tableExame.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_SPACE){
					alteraLinha(tableExame.getSelectedRow());
					buttonOKEtiqueta.setEnabled(true);
					txtEtiqueta.setEnabled(true);
				}
			}
		});

		tableExame.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2){
					alteraLinha(tableExame.getSelectedRow());						
					buttonOKEtiqueta.setEnabled(true);					
					txtEtiqueta.setEnabled(true);
				}
			}
		});

		buttonOKEtiqueta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Range mode: range limits and the last sent number are read fresh from the
				// configuration on every click.
				if(utilizaFaixa){
					int ultimaFaixaEnviada = StringUtil.getInt(configuracaoLabExterno, "ultimaFaixa");
					int faixaInicial = StringUtil.getInt(configuracaoLabExterno, "faixaInicial");
					int faixaFinal = StringUtil.getInt(configuracaoLabExterno, "faixaFinal");	
					String tubo = "";					
					// substring(6) keeps the last six characters of the 12-character value. For
					// example, "123450001234" gives "001234", which is 1234, and that number is
					// then checked against the limits.
					String etiquetaDigita = Funcoes.preencheZero(txtEtiqueta.getText(), 12).substring(6);
					// A tube code of "0" is what tuboExame returns when it finds no recipient row.
					// In that case the row is not written, and tubo stays empty.
					if(modeloExame.getValueAt(linhaAlterada, COLUNA_RECIPIENTE).toString().equals("0")){
						Funcoes.mensagem(EtiquetasExameRede.this, "Código do tubo não pode ser 0 provavelmente não impressa a etiqueta de coleta para o exame", Funcoes.MENSAGEM_AVISO);
					}else{
						// The number is accepted only if it lies within faixaInicial..faixaFinal
						// inclusive and is strictly above both the configured last sent number and
						// ultimaFaixaUltilizada.
						if(Integer.parseInt(etiquetaDigita)>=faixaInicial && 
								Integer.parseInt(etiquetaDigita)<=faixaFinal && 
								Integer.parseInt(etiquetaDigita) > ultimaFaixaEnviada &&
								Integer.parseInt(etiquetaDigita)>ultimaFaixaUltilizada){
							modeloExame.setValueAt(txtEtiqueta.getText(), linhaAlterada,COLUNA_ETIQUETA_FAIXA);
							tubo = modeloExame.getValueAt(linhaAlterada, COLUNA_RECIPIENTE).toString();						
						}else if(Funcoes.mensagem(EtiquetasExameRede.this,
								"Sequência fora do intervalo permitido ou maior que o permitido, deseja continuar",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION){
							return;
						}
					}
					// This is offered only when there is more than one row. The fill runs when the
					// dialog returns YES_OPTION, and it overwrites every row of the same tube,
					// including rows that already have a label.
					if(modeloExame.getRowCount()>1 && Funcoes.mensagem(EtiquetasExameRede.this,
							"Deseja aplicar o número da etiqueta para todos os exames do mesmo tubo",
							Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						for(int i=0;i<modeloExame.getRowCount();i++){
							if(tubo.equals(modeloExame.getValueAt(i, COLUNA_RECIPIENTE).toString())){
								modeloExame.setValueAt(txtEtiqueta.getText(), i, COLUNA_ETIQUETA_FAIXA); 
							}
						}
					}
				}else{
					// Free label mode: the typed text is stored as it is, with no numeric checks.
					String mat = "";
					boolean matDif = false;
					if(linhaAlterada >-1){
						// The label is rejected when another exam already uses it with a different
						// material. In that case matDif blocks the fill question below.
						if(verificaEtqMaterial(modeloExame.getValueAt(linhaAlterada, COLUNA_CODIGO).toString(),
								txtEtiqueta.getText(),modeloExame.getValueAt(linhaAlterada, COLUNA_MATERIAL).toString())){								
							Funcoes.mensagem(EtiquetasExameRede.this, "Etiqueta já foi informada para um exame com material diferente!", Funcoes.MENSAGEM_AVISO);
							matDif = true;
						}else{
							modeloExame.setValueAt(txtEtiqueta.getText(), linhaAlterada,COLUNA_ETIQUETA_FAIXA);
							mat = modeloExame.getValueAt(linhaAlterada, COLUNA_MATERIAL).toString();
						}
					}
					// Unlike range mode, this fill touches only rows whose label is still empty
					// and whose material text equals the edited row's material.
					if(!matDif && modeloExame.getRowCount()>1 && Funcoes.mensagem(EtiquetasExameRede.this,
							"Deseja aplicar o número da etiqueta para todos os exames sem etiqueta com o mesmo material?",
							Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						for(int i=0;i<modeloExame.getRowCount();i++){
							if(Funcoes.textoVazio(modeloExame.getValueAt(i, COLUNA_ETIQUETA_FAIXA).toString()) && 
									mat.equals(modeloExame.getValueAt(i, COLUNA_MATERIAL).toString())){
								modeloExame.setValueAt(txtEtiqueta.getText(), i, COLUNA_ETIQUETA_FAIXA); 
							}
						}
					}
				}
				// This reset runs on every path except the No answer in range mode. It puts the
				// panel back into the idle state that space or double-click leave.
				linhaAlterada = -1;
				labelCodExame.setText("");
				labelCodMaterial.setText("");
				labelDescExame.setText("");
				txtEtiqueta.clear();
				tableExame.grabFocus();
				buttonOKEtiqueta.setEnabled(false);
				txtEtiqueta.setEnabled(false);
			}
		});
	}

	/**
	 * A selected row of -1 (nothing selected) is ignored. Otherwise the code, material,
	 * description and current label are copied from the row into the edit panel, and focus moves
	 * to the text field.
	 */
	private void alteraLinha(int linha){
		if(linha <=-1){
			return;
		}		
		linhaAlterada = linha;
		labelCodExame.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_CODIGO).toString());
		labelCodMaterial.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_MATERIAL).toString());
		labelDescExame.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_DESCRICAO).toString());				
		txtEtiqueta.setText(modeloExame.getValueAt(linhaAlterada, COLUNA_ETIQUETA_FAIXA).toString());
		txtEtiqueta.grabFocus();
	}

	public boolean isOK() {
		return isOK;
	}

	public int getUltimaFaixaUltilizada() {
		return ultimaFaixaUltilizada;
	}

	public void adicionarExames(String codigo,DadosMaterial material,String descricao,String etiqueta,boolean etiquetaDigitada){
		if(!achaDuplicado(codigo, material)){
			// Rows with the same exam code and an equal material are skipped. Each accepted row
			// costs one database query for its tube code.
			modeloExame.addLine(new Object[]{codigo,material,descricao,etiqueta,tuboExame(codigo,material.getCodigo()),etiquetaDigitada});
		}
	}

	/**
	 * Sorting on the tube column groups rows that share a tube, so each group gets one number. The
	 * return value is the last number handed out, after any wrap, so the caller can continue the
	 * sequence from it.
	 */
	public int preencheFaixa(int ultimaFaixa,int faixaInicial,int faixaFinal){
		modeloExame.ordenarColuna(COLUNA_RECIPIENTE);
		StringBuilder examesSemEtiqueta = new StringBuilder("");		
		int recipiente = 0;
		for(int i = 0;i<modeloExame.getRowCount();i++){
			// A new number is taken on the first row and whenever the recipient changes.
			// ultimaFaixaUltilizada keeps the value from after the wrap. With ultimaFaixa 99,
			// faixaFinal 100 and two tubes, the first tube gets 100 and the second gets
			// faixaInicial.
			if(i == 0 || recipiente != Integer.parseInt(modeloExame.getValueAt(i, COLUNA_RECIPIENTE).toString())){
				ultimaFaixa++;
				if(ultimaFaixa>faixaFinal){
					ultimaFaixa = faixaInicial;
				}
				ultimaFaixaUltilizada = ultimaFaixa;
				recipiente = Integer.parseInt(modeloExame.getValueAt(i, COLUNA_RECIPIENTE).toString());
			}
			// A tube code of 0 (no recipient found) still receives a number. Only negative codes
			// are collected into the warning instead of being labelled.
			if(recipiente >= 0){
				// Label built as lab code padded to 3, last two digits of the current year, and
				// the number padded to 7. For example, lab "7" with number 42 gives "007", then
				// the year digits, then "0000042".
				modeloExame.setValueAt(Funcoes.preencheZero(StringUtil.getValor(configuracaoLabExterno, "laboratorio"),3).
						concat(Funcoes.preencheZero(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).
								substring(2),2)).concat(Funcoes.preencheZero(ultimaFaixa,7)), i,COLUNA_ETIQUETA_FAIXA);
			}else{
				if(examesSemEtiqueta.length()==0){
					examesSemEtiqueta.append("O(s) exame(s) ");
				}else{
					examesSemEtiqueta.append(", ");
				}
				examesSemEtiqueta.append(modeloExame.getValueAt(i, COLUNA_CODIGO).toString());
			}
		}
		// One warning lists every skipped exam code, separated by commas.
		if(!Funcoes.textoVazio(examesSemEtiqueta.toString())){
			examesSemEtiqueta.append(" não foi emitido a etiqueta de coleta do evtevex verifique!");
			Funcoes.mensagem(this, examesSemEtiqueta.toString(), Funcoes.MENSAGEM_AVISO);
		}
		return ultimaFaixa;
	}

	/**
	 * The query filters on the requisition's branch and number, the exam code with single quotes
	 * doubled, the material code and type 'C'. The result is the first rec_codigo found, or 0 when
	 * there is no row or an error is reported.
	 */
	private Integer tuboExame(String codigoExame, int codigoMaterial){
		Integer retorno = 0;
		try {
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder("Select a.rec_codigo from examerequisicaorecipiente a ");
			buf.append("join recipcoleta b on a.fil_codigo = b.fil_codigo and a.rec_codigo = b.rec_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
			buf.append("where a.fil_codigo = ").append(requisicao.getInt("fil_codigo"));
			buf.append(" and  a.exa_codigo ='").append(codigoExame == null ? null : codigoExame.replace("'", "''")).append("' ");
			buf.append(" and  a.mco_codigo = ").append(codigoMaterial);
			buf.append(" and  a.req_codigo = ").append(requisicao.getInt("req_codigo"));
			buf.append(" and  a.ere_tipo   ='").append("C").append("'");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if(rs.next()){
				retorno = rs.getInt("rec_codigo");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EtiquetasExameRede");
		}
		return retorno;
	}

	public void limpaExames(){
		modeloExame.clear();
	}

	public int getCountExames(){
		return modeloExame.getRowCount();
	}

	/**
	 * An index at or past the row count returns an empty string instead of reaching the model.
	 */
	public String getCodigoExame(int linha){
		if(linha<modeloExame.getRowCount()){
			return modeloExame.getValueAt(linha, COLUNA_CODIGO).toString();
		}
		return "";
	}

	/**
	 * Delegates to ExameUtil, giving it this grid and its code and material column indexes.
	 */
	public int localizaExame(String codigoExame,DadosMaterial material){
		return ExameUtil.localizaExame(codigoExame,material,modeloExame,COLUNA_CODIGO,COLUNA_MATERIAL);
	}

	/**
	 * An index at or past the row count returns null. Otherwise the cell is cast to DadosMaterial,
	 * as stored by adicionarExames.
	 */
	public DadosMaterial getDadosMaterial(int linha){
		if(linha<modeloExame.getRowCount()){
			return (DadosMaterial)modeloExame.getValueAt(linha, COLUNA_MATERIAL);
		}
		return null;
	}

	/**
	 * An index at or past the row count returns null, which differs from getCodigoExame's empty
	 * string.
	 */
	public String getEtiqueta(int linha){
		if(linha<modeloExame.getRowCount()){
			return modeloExame.getValueAt(linha, COLUNA_ETIQUETA_FAIXA).toString();
		}
		return null;
	}

	/**
	 * Codes are compared as text, while materials are compared with DadosMaterial.equals against
	 * the stored object.
	 */
	private boolean achaDuplicado(String codigo,DadosMaterial material) {
		boolean retorno = false;
		for(int i = 0;i<modeloExame.getRowCount();i++){
			if(modeloExame.getValueAt(i, COLUNA_CODIGO).toString().equals(codigo) &&
					modeloExame.getValueAt(i, COLUNA_MATERIAL).equals(material)){
				retorno = true;
				break;
			}
		}
		return retorno;
	}

	/**
	 * Returns true only for a row with a different exam code, the same non-empty label and a
	 * different material text. Rows with the same exam code never count, whatever their material.
	 */
	private boolean verificaEtqMaterial(String exame,String etiqueta,String material){
		boolean retorno = false;
		for(int i = 0;i<modeloExame.getRowCount();i++){
			if(!modeloExame.getValueAt(i, COLUNA_CODIGO).toString().equals(exame) &&
					!modeloExame.getValueAt(i, COLUNA_ETIQUETA_FAIXA).toString().equals("") && 
					modeloExame.getValueAt(i, COLUNA_ETIQUETA_FAIXA).toString().equals(etiqueta) &&
					!modeloExame.getValueAt(i, COLUNA_MATERIAL).toString().equals(material)){
				retorno = true;
				break;
			}
		}
		return retorno;
	}

	/**
	 * An empty grid passes, so Save succeeds with no rows.
	 */
	private boolean todosPreenchidos(){
		boolean retorno = true;
		for(int i = 0;i<modeloExame.getRowCount();i++){
			if(modeloExame.getValueAt(i, COLUNA_ETIQUETA_FAIXA)==null ? true : 
				Funcoes.textoVazio(modeloExame.getValueAt(i, COLUNA_ETIQUETA_FAIXA).toString())){
				retorno = false;
				break;
			}
		}
		return retorno;
	}
}
