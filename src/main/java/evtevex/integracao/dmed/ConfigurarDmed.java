/*
 * A modal dialog that edits the Dmed declaration settings for one CNPJ and reads and writes them
 * as a tag string. setXML fills the fields from a saved configuration and looks up the
 * laboratory's responsible person in filiais_postocoleta by that CNPJ. The user then edits the
 * fields, picking the person responsible for filling in the form by search button, by F2 or by
 * typing a code that is resolved when focus leaves the field. acaoOk checks that person against
 * the entity register before it hands over to the base OK action. getXML writes the fields back
 * inside a tag named declaracaoEletronica followed by the CNPJ. Because the cnpj field feeds both
 * the lookup and that tag name, a saved block is read back only by a dialog built for the same
 * CNPJ.
 */
package evtevex.integracao.dmed;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.dao.cadastro.EntidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

class ConfigurarDmed extends AbstractDialogoOKCancelar {

	/**
	 * These are the tag names that both getXML and setXML use. Renaming one makes configurations
	 * saved earlier unreadable for that field.
	 */
	public static final String ANO_REFERENCIA        = "anoReferencia";
	public static final String ANO_CALENDARIO        = "anoCalendario";
	public static final String RETIFICADORA          = "retificadora";
	public static final String NUMERO_RECIBO         = "numeroRecibo";
	public static final String LAYOUT                = "layout";
	public static final String CODIGO_RESPONSAVEL    = "codigoResponsavel";
	public static final String SITUACAO_DECLARACAO   = "situacaoDeclaracao";
	public static final String CPF_RESPONSAVEL_LABORATORIO = "cpfResponsavelLaboratorio";

	/**
	 * Built once when the class loads, and shared by both year combos, so a dialog keeps the year
	 * range computed at load time.
	 */
	private static final Integer[] ANOS = anos();

	/**
	 * These are the layout codes offered in comboLayout. LAYOUT_VAZIO equals the blank first entry
	 * of that combo.
	 */
	public static final String LAYOUT_L1101M = "L1101M";
	public static final String LAYOUT_R2609P = "R2609P";
	public static final String LAYOUT_D2013L = "D2013L";
	public static final String LAYOUT_S2602K = "S2602K";
	public static final String LAYOUT_S8859L = "S8859L";
	public static final String LAYOUT_L9368Z = "L9368Z";
	public static final String LAYOUT_P8915U = "P8915U";
	public static final String LAYOUT_S5830B = "S5830B";
	public static final String LAYOUT_T17BS45 = "T17BS45";
	public static final String LAYOUT_VR4QLM8 = "VR4QLM8";
	public static final String LAYOUT_VAZIO   = "";

	private JLabel labelAnoReferencia = new JLabel("Ano Referência:");
	private JLabel labelAnoCalendario = new JLabel("Ano Calendário:");
	private JLabel labelRetificadora = new JLabel("Retificadora:");
	private JLabel labelNumeroRecibo = new JLabel("Número do Recibo:");
	private JLabel labelLayout = new JLabel("Layout:");
	private JLabel labelResponsavel = new JLabel("Resp. Preenchimento:");
	private JLabel labelDescResponsavel = new JLabel();
	private JLabel labelSituacao = new JLabel("Situação da Declaração:");
	private JLabel labelResponsavelLaboratorio = new JLabel("CPF Resp. Laboratório:");
	private JLabel labelDescResponsavelLaboratorio = new JLabel();

	private JComboBox comboAnoReferencia = new JComboBox(ANOS);
	private JComboBox comboAnoCalendario = new JComboBox(ANOS);
	/**
	 * The literal "Sim" is what getXML maps to retificadora true; setXML maps false or unparsable
	 * values back to "Não".
	 */
	private JComboBox comboRetificadora = new JComboBox(new Object[]{"Não", "Sim"});
	/**
	 * The leading "" lets the user leave the layout unset, and getXML then writes an empty layout
	 * tag.
	 */
	private JComboBox comboLayout = new JComboBox(new Object[]{"",
			LAYOUT_VR4QLM8,
			LAYOUT_T17BS45,
			LAYOUT_S5830B,
			LAYOUT_P8915U,
			LAYOUT_L9368Z,
			LAYOUT_S8859L,
			LAYOUT_R2609P,
			LAYOUT_L1101M,
			LAYOUT_D2013L,
			LAYOUT_S2602K});
	/**
	 * "Especial" is stored as situacaoDeclaracao true and "Normal" as false.
	 */
	private JComboBox comboSituacao = new JComboBox(new Object[]{"Normal", "Especial"});

	/**
	 * The responsible person's code is typed here as an integer, and the field is also the target
	 * of the search button, F2 and the focus-loss lookup.
	 */
	private TTextField textNumeroRecibo = new TTextField(12, TTextField.INTEIRO);
	private TTextField textResponsavel = new TTextField(12, TTextField.INTEIRO);
	/**
	 * getXML saves this field through getTextDB, while setXML restores it with setText.
	 */
	private TTextField textCpfResponsavelLaboratorio = new TTextField(14, TTextField.CPF);
	private JButton buttonResponsavel = new JButton();

	/**
	 * Set once by the constructor. It is used in the SQL lookup and in the wrapper tag name, so it
	 * must match the CNPJ of the saved block.
	 */
	private String cnpj = null;

	public ConfigurarDmed(JDialog owner, String cnpj) {
		super(owner, "Configurando Dmed");
		this.cnpj = cnpj;
		montaTela();
	}

	public ConfigurarDmed(JFrame owner, String cnpj) {
		super(owner, "Configurando Dmed");
		this.cnpj = cnpj;
		montaTela();
	}

	/**
	 * Returns false to keep the dialog open when validation or a register check fails. If the DAO
	 * throws ThreadDaoException, the trace is only printed and the method still falls through to
	 * super.acaoOk().
	 */
	@Override
	protected boolean acaoOk() {
		if (validaCampos()) {
			EntidadeDao entidade = new EntidadeDao();
			try {
				EntidadeBean bean = (EntidadeBean) entidade.getBean(
						Variaveis.filialPadrao,
						textResponsavel.getText(),
						"U");

				// carregouBean is true when no entity with the typed code was found under the
				// default branch.
				if (carregouBean(bean)) {
					Funcoes.mensagem(this, "O responsável pelo preenchimento deve estar cadastrado.", JOptionPane.WARNING_MESSAGE);
					textResponsavel.grabFocus();
					return false;
				}

				// contemTelefone is true when the phone is missing or cannot be split into an area
				// code and a number, which blocks confirmation.
				if (contemTelefone(bean)) {
					Funcoes.mensagem(this, "O Telefone do responsável pelo laboratório deve estar preenchido.", JOptionPane.WARNING_MESSAGE);
					textResponsavel.grabFocus();
					return false;
				}
			} catch (ThreadDaoException e) {
				e.printStackTrace();
			}

			return super.acaoOk();
		}

		return false;
	}

	private boolean contemTelefone(EntidadeBean bean) {
		// Short-circuit order matters: the DDD and number helpers only run once getFone() is known
		// to be non-null.
		return bean.getFone() == null || Funcoes.getDDD(bean.getFone()) == null || Funcoes.getTelefone(bean.getFone()) == null;
	}

	private boolean carregouBean(EntidadeBean bean) {
		return bean == null;
	}

	private boolean validaCampos() {
		// The literal "Não cadastrado" is rejected as if the field were empty.
		if (Funcoes.textoVazio(textResponsavel) || textResponsavel.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "O responsável pelo preenchimento deve ser informado.", JOptionPane.WARNING_MESSAGE);
			textResponsavel.grabFocus();
			return false;
		}
		else if (Funcoes.textoVazio(textCpfResponsavelLaboratorio) ||
				!(Funcoes.textoVazio(textCpfResponsavelLaboratorio) || ValidaDoc.checkDoc(textCpfResponsavelLaboratorio.getText(), 8))) {
			Funcoes.mensagem(this, "O CPF do responsável está vazio ou inválido.", JOptionPane.WARNING_MESSAGE);
			textResponsavel.grabFocus();
			return false;
		}

		return true;
	}

	public void montaTela() {
		setSize(new Dimension(315, 300));
		setResizable(false);
		setLocationRelativeTo(getOwner());
		setModal(true);

		Dimension d = null;

		// One 20x20 Dimension instance is shared by both description labels and the search button.
		// The later assignments to d create new objects rather than changing it.
		labelDescResponsavel.setPreferredSize(d = new Dimension(20, 20));
		labelDescResponsavel.setMinimumSize(d);
		labelDescResponsavelLaboratorio.setPreferredSize(d);
		labelDescResponsavelLaboratorio.setMaximumSize(d);

		buttonResponsavel.setPreferredSize(d);
		buttonResponsavel.setMinimumSize(d);
		buttonResponsavel.setFocusable(false);

		Funcoes.imagemPesquisa(buttonResponsavel);
		ScreenUtil.setBorda(new Component[]{labelDescResponsavel, labelDescResponsavelLaboratorio}, new TitledBorder(""));

		// Opens the employee search. On a selection it writes the code into the field and the
		// company name into the description label. A null result leaves both unchanged.
		buttonResponsavel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				EntidadeVO funcionario = new EntidadeVO();
				funcionario = (EntidadeVO) new EntidadeService().pesquisaVO(ConfigurarDmed.this,
						funcionario,
						"Pesquisando Funcionários",
						true,
						"U");

				if (funcionario!=null) {
					textResponsavel.setText(funcionario.getCodigo().toString());
					labelDescResponsavel.setText(funcionario.getRazaoSocial());
				}
			}
		});

		textResponsavel.setPreferredSize(d = new Dimension(60, 20));
		textResponsavel.setMinimumSize(d);

		// F2 in the code field runs the same search as the button, with the same handling of a
		// null result.
		textResponsavel.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					EntidadeVO funcionario = new EntidadeVO();
					funcionario = (EntidadeVO) new EntidadeService().pesquisaVO(ConfigurarDmed.this,
							funcionario,
							"Pesquisando Funcionários",
							true,
							"U");

					if (funcionario!=null) {
						textResponsavel.setText(funcionario.getCodigo().toString());
						labelDescResponsavel.setText(funcionario.getRazaoSocial());
					}
				}
			}
		});

		// Selects the current year. anos() ends at current year + 1, so for a current year Y the
		// array runs 2010..Y+1 and index length-2 holds Y.
		comboAnoReferencia.setSelectedIndex(ANOS.length - 2);
		comboAnoCalendario.setSelectedIndex(ANOS.length - 2);

		textNumeroRecibo.setPreferredSize(d = new Dimension(120, 20));
		textNumeroRecibo.setMinimumSize(d);

		textCpfResponsavelLaboratorio.setPreferredSize(d);
		textCpfResponsavelLaboratorio.setMinimumSize(d);

		textResponsavel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (e.getSource() == textResponsavel) {
					if (!Funcoes.textoVazio(textResponsavel)) {
						try {
							EntidadeVO funcionario = (EntidadeVO) new EntidadeService().getVO(
									Variaveis.filialPadrao,
									textResponsavel.getText(),
									"U");

							if (funcionario!=null) {
								labelDescResponsavel.setText(funcionario.getRazaoSocial());
							}
							else {
								labelDescResponsavel.setText("Não cadastrado");
							}
						} catch (Exception e1) {
							ErrorLogger.mostraMensagem(
									ConfigurarDmed.this,
									"Não foi possível carregar os dados do responsável pelo preenchimento.\n"+e1.getMessage(),
									e1.getStackTrace());
						}
					}
				}
			}
		});

		getPanelCentral().setLayout(new GridBagLayout());

		// A single constraints object is reused for every component. Each row therefore resets
		// gridx, gridwidth and fill, or the previous component's settings would carry over.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		getPanelCentral().add(labelAnoReferencia, c);
		c.gridx++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(comboAnoReferencia, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(labelAnoCalendario, c);
		c.gridx++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(comboAnoCalendario, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(labelRetificadora, c);
		c.gridx++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(comboRetificadora, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		// The 20-pixel left inset applies only to the receipt-number label and is reset right
		// after, so later rows are not indented.
		c.insets = new Insets(0, 20, 0, 0);
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(labelNumeroRecibo, c);
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx++;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(textNumeroRecibo, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(labelLayout, c);
		c.gridx++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(comboLayout, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(labelResponsavel, c);
		c.gridx++;
		getPanelCentral().add(textResponsavel, c);
		c.gridx++;
		getPanelCentral().add(buttonResponsavel, c);

		c.gridy++;
		c.gridx = 0;
		// weightx 1 lets the responsible person's description row take the spare width. The next
		// row sets it back to 0 so its label and combo do not stretch.
		c.weightx = 1;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(labelDescResponsavel, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(labelSituacao, c);
		c.gridx++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(comboSituacao, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(labelResponsavelLaboratorio, c);
		c.gridx++;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		getPanelCentral().add(textCpfResponsavelLaboratorio, c);
		// fill is still HORIZONTAL from the CPF row, so the laboratory description label stretches
		// across all four columns.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 4;
		getPanelCentral().add(labelDescResponsavelLaboratorio, c);

		c.gridy++;	// Componente vazio que ocupa o espaço restante do painel.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		getPanelCentral().add(new JLabel(), c);

		// This registers the dialog itself as a second listener on the search button, so its own
		// actionPerformed also runs on each click.
		buttonResponsavel.addActionListener(this);

		ScreenUtil.requisitarFoco(comboAnoReferencia);
	}

	/**
	 * Loads the saved configuration into the fields. The laboratory lookup runs first and also
	 * runs when xml is null. It doubles single quotes in the CNPJ, turns a null CNPJ into the text
	 * "null", and uses only the first row returned.
	 */
	public void setXML(String xml) {
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select fil_responsavel as responsavel ");
			buf.append("   from filiais_postocoleta ");
			buf.append("  where fil_cnpj = '").append(String.valueOf(cnpj).replace("'", "''")).append("' ");

			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);

			if (rs.next()) {
				labelDescResponsavelLaboratorio.setText(rs.getString("responsavel"));
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(
					this,
					"Não foi possível carregar os dados do responsável pelo laboratório.\n"+e.getMessage(),
					e.getStackTrace());
		}

		// A null xml leaves every field at its montaTela default.
		if (xml != null) {
			// An outer string with no anoCalendario value is rejected as invalid before any field
			// is changed.
			if (Funcoes.textoVazio(StringUtil.getValor(xml, ANO_CALENDARIO))) {
				Funcoes.mensagem(null, "Arquivo de configuração inválido.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// Narrows the string to this CNPJ's own block. When no block exists for the CNPJ, the
			// method returns and the fields keep their defaults.
			xml = StringUtil.getValor(xml, "declaracaoEletronica"+cnpj);
			
			if (xml == null || Funcoes.textoVazio(xml)){
				return;
			}
			
			// The years are matched against the Integer entries of ANOS. The combos are not
			// editable, so a year outside 2010..current+1 leaves the current selection unchanged,
			// and so does an unknown layout code.
			comboAnoReferencia.setSelectedItem(StringUtil.getInt(xml, ANO_REFERENCIA));
			comboAnoCalendario.setSelectedItem(StringUtil.getInt(xml, ANO_CALENDARIO));
			textNumeroRecibo.setText(StringUtil.getValor(xml, NUMERO_RECIBO));
			comboLayout.setSelectedItem(StringUtil.getValor(xml, LAYOUT));

			textResponsavel.setText(StringUtil.getValor(xml, CODIGO_RESPONSAVEL));
			textCpfResponsavelLaboratorio.setText(StringUtil.getValor(xml, CPF_RESPONSAVEL_LABORATORIO));

			// Boolean.parseBoolean is true only for "true", ignoring case. A missing or other
			// value selects "Não", and likewise "Normal" below.
			if (Boolean.parseBoolean(StringUtil.getValor(xml, RETIFICADORA))) {
				comboRetificadora.setSelectedItem("Sim");
			}
			else {
				comboRetificadora.setSelectedItem("Não");
			}

			if (Boolean.parseBoolean(StringUtil.getValor(xml, SITUACAO_DECLARACAO))) {
				comboSituacao.setSelectedItem("Especial");
			}
			else {
				comboSituacao.setSelectedItem("Normal");
			}

			try{
				// Reads the stored code again to fill in the name. When the employee no longer
				// exists, the code field is cleared so that validaCampos demands a new one.
				EntidadeVO funcionario = (EntidadeVO) new EntidadeService().getVO(
						Variaveis.filialPadrao,
						StringUtil.getValor(xml, CODIGO_RESPONSAVEL),
						"U");

				if (funcionario!=null) {
					labelDescResponsavel.setText(funcionario.getRazaoSocial());
				}
				else {
					textResponsavel.clear();
				}
			} catch(Exception e){
				ErrorLogger.mostraMensagem(
						this,
						"Não foi possível carregar os dados do funcionário.\n"+e.getMessage(),
						e.getStackTrace());
			}
		}
	}

	public String getXML() {
		// The wrapper tag name includes the CNPJ, which lets blocks for several CNPJs sit side by
		// side, and setXML looks up exactly this name.
		StringBuilder buf = new StringBuilder("<declaracaoEletronica").append(cnpj).append(">");
		// The protocol name is written for the caller's use; setXML does not read it.
		buf.append("<protocolo>").append(Dmed.getNomeProtocolo()).append("</protocolo>");
		buf.append(StringUtil.getTag(ANO_REFERENCIA, comboAnoReferencia.getSelectedItem().toString()));
		buf.append(StringUtil.getTag(ANO_CALENDARIO, comboAnoCalendario.getSelectedItem().toString()));
		buf.append(StringUtil.getTag(NUMERO_RECIBO, textNumeroRecibo.getText()));
		buf.append(StringUtil.getTag(LAYOUT, comboLayout.getSelectedItem().toString()));
		buf.append(StringUtil.getTag(CODIGO_RESPONSAVEL, textResponsavel.getText()));
		// The CPF is taken from getTextDB rather than getText, so its stored form comes from
		// TTextField's database conversion.
		buf.append(StringUtil.getTag(CPF_RESPONSAVEL_LABORATORIO, textCpfResponsavelLaboratorio.getTextDB()));

		// The combo text is mapped back to the literal true or false that setXML parses.
		if (comboRetificadora.getSelectedItem().toString().equalsIgnoreCase("Sim")) {
			buf.append(StringUtil.getTag(RETIFICADORA, "true"));
		}
		else {
			buf.append(StringUtil.getTag(RETIFICADORA, "false"));
		}

		if (comboSituacao.getSelectedItem().toString().equalsIgnoreCase("Especial")) {
			buf.append(StringUtil.getTag(SITUACAO_DECLARACAO, "true"));
		}
		else {
			buf.append(StringUtil.getTag(SITUACAO_DECLARACAO, "false"));
		}
		
		buf.append("</declaracaoEletronica").append(cnpj).append(">");

		return buf.toString();
	}	

	/**
	 * Gerador de anos desde 2010 até o ano atual + 1
	 */
	public static Integer[] anos() {
		Integer anoInicial = 2010;
		Integer anoAtual  = Calendar.getInstance().get(Calendar.YEAR)+1;
		// Sized from 2010 up to anoAtual inclusive. For a current year Y, anoAtual is Y+1 and the
		// array holds Y-2008 entries.
		Integer[] ano = new Integer[anoAtual + 1 - anoInicial];
		
		for (int i = 0; i < ano.length; i++) {
			// The post-increment stores the current year and then advances it, so the last entry
			// equals anoAtual.
			ano[i] = anoInicial++;
		}
		
		return ano;
	}
}
