/*
 * Swing dialog where the user builds, for one user-material type, the list of material codes shown
 * in a two-column table. A code is typed or chosen by search, looked up when the field loses focus
 * so that the description label is filled, then added to the table by the small OK button when it
 * was found and is not already listed. Pressing Delete on a row removes it from the table and
 * removes the matching entry of the current type from listaMaterialUsuarios. The dialog's main OK
 * button copies table codes into that list as new entries of the type. The static tipo, set by
 * novaInstancia, is read by all of these handlers.
 */
package evtevex.laboratorio.configuracao.material;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.material.MaterialUsuarioVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.MaterialService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Formulario de configuracao de AvisarMaterial a usuarios do sistema.
 */
public class AvisarMaterial extends AbstractDialogoOKCancelar {
	/**
	 * Index of the code column in both the model and the JTable; rows hold Integer codes there,
	 * which the Delete and OK handlers cast.
	 */
	private static final Integer COLUNA_CODIGO = 0;
	private String titulo;
	private JLabel labelMaterial = new JLabel("Material");
	private TTextField textCodMaterial = ComponenteFactory.novoTTextField(5, 1);
	private JLabel labelDescMaterial = ComponenteFactory.novoJLabel("",
			new Dimension(235, 20), new TitledBorder(""));
	private JButton buttonBuscaMaterial = new JButton();
	private JButton buttonOkMaterial = new JButton("OK");
	private JPanel panelMaterial = new JPanel();
	private ModeloGridTable modeloMaterial = new ModeloGridTable(new String[] {
			"Código", "Material" });
	private JTable tabelaMaterial = new JTable(modeloMaterial);
	/**
	 * Holds entries of every type given to setListaMaterialUsuarios, while the table shows only
	 * one type; entries of other types pass through untouched.
	 */
	private List<MaterialUsuarioVO> listaMaterialUsuarios = new ArrayList<MaterialUsuarioVO>();
	/**
	 * Static, so the last call to novaInstancia sets the type for every instance; the constructors
	 * alone never set it.
	 */
	private static String tipo;

	/**
	 * Construtor AvisarMaterial.
	 * @param owner Dialog
	 * @param titulo String
	 */
	public AvisarMaterial(Dialog owner, String titulo) {
		super(owner, titulo);
		iniciar();
	}

	/**
	 * Construtor AvisarMaterial.
	 * @param owner Frame
	 * @param titulo String
	 */
	public AvisarMaterial(Frame owner, String titulo) {
		super(owner, titulo);
		iniciar();
	}
	
	public static AvisarMaterial novaInstancia(Object owner, String titulo, String tipoMaterial) {
	    // The type is stored before construction so the listeners built in iniciar already see it;
	    // null is returned when the owner is neither a Dialog nor a Frame.
	    tipo = tipoMaterial;
        if (owner instanceof Dialog) {
            return (new AvisarMaterial((Dialog) owner, titulo));
        }
        if (owner instanceof Frame) {
            return (new AvisarMaterial((Frame) owner, titulo));
        }
        return null;
    }

	/**
	 * iniciar
	 */
	private void iniciar() {
		setSize(new Dimension(450, 200));
		ScreenUtil.centralizar(this);

		setLayout(new BorderLayout());
		buttonBuscaMaterial.setFocusable(false);
		buttonBuscaMaterial.setText("");
		Funcoes.imagemPesquisa(buttonBuscaMaterial);

		// Ajustando tamanho das colunas
		modeloMaterial.setColumnSize(new int[] { 80, 0 }, tabelaMaterial);

		add(getPanelBotoesDireita(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(400, 300));
		setMinimumSize(new Dimension(400, 300));

		panelMaterial.setBorder(ScreenUtil.criarBordaVazia());
		panelMaterial.setLayout(new GridBagLayout());
		// Row 0 holds the caption, row 1 the code field, search button, description label and OK
		// button, and row 2 the table spanning all four columns.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		panelMaterial.add(labelMaterial, gbc);
		gbc.gridy++;
		textCodMaterial.setPreferredSize(new Dimension(60, 20));
		textCodMaterial.setMinimumSize(new Dimension(60, 20));
		panelMaterial.add(textCodMaterial, gbc);

		gbc.gridx++;
		buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		buttonBuscaMaterial.setMaximumSize(new Dimension(20, 20));
		panelMaterial.add(buttonBuscaMaterial, gbc);

		gbc.gridx++;
		gbc.insets = new Insets(0, 1, 1, 1);
		// Only the description column gets horizontal weight, so extra width goes to it and the OK
		// button keeps its size.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		labelDescMaterial.setMinimumSize(new Dimension(60, 20));
		// Preferred size equals the minimum, so a long description does not widen the grid.
		labelDescMaterial.setPreferredSize(labelDescMaterial.getMinimumSize());
		panelMaterial.add(labelDescMaterial, gbc);

		gbc.gridx++;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		buttonOkMaterial.setPreferredSize(new Dimension(50, 20));
		buttonOkMaterial.setMinimumSize(new Dimension(50, 20));
		panelMaterial.add(buttonOkMaterial, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		// Weighty 1 on the table row lets the table take all extra height when the dialog is
		// resized.
		gbc.weighty = 1.0;		
		gbc.gridwidth = 4;
		gbc.fill = GridBagConstraints.BOTH;
		panelMaterial.add(new JScrollPane(tabelaMaterial), gbc);

		add(panelMaterial, BorderLayout.CENTER);

		montaListener();
		ScreenUtil.requisitarFoco(textCodMaterial);

	}

	private void montaListener() {
		// montando os listeners
		buttonBuscaMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaMaterial();
			}
		});

		tabelaMaterial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// getSelectedRow gives -1 with no selection, which the guard skips.
					int row = ((JTable)e.getSource()).getSelectedRow();
					if (row >= 0) {
						int resp = Funcoes.mensagem(Laboratorio.getInstancia(), 
								"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
						if (resp == JOptionPane.YES_OPTION) {
							// The code is read before removeLine, because afterwards the index
							// would point at the next row.
							Integer codigoMaterial = (Integer)modeloMaterial.getValueAt(row, COLUNA_CODIGO);
							modeloMaterial.removeLine(row);
							MaterialUsuarioVO matUsuario = null;
							// Only the first entry with this code and the current tipo goes;
							// entries of other types with the same code stay. If none matches,
							// remove(null) removes nothing unless the list holds a null.
							for (MaterialUsuarioVO materialUsuarioVO : listaMaterialUsuarios) {
								if (materialUsuarioVO.getCodigoMaterial().equals(codigoMaterial) && 
										materialUsuarioVO.getTipoMaterialUsuario().equals(tipo)) {
									matUsuario = materialUsuarioVO;
									break;
								}
							}
							listaMaterialUsuarios.remove(matUsuario);
						}
					}
				}
			}
		});

		buttonBuscaMaterial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// pressioneiF2 searches only when the code field owns focus, and the search button
				// is not focusable.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pressioneiF2();
				}
			}
		});
		textCodMaterial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pressioneiF2();
				}
			}
		});

		textCodMaterial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// A blank field skips the lookup and leaves the label as it was.
				if (textCodMaterial.getText().trim().length() > 0) {
					try {
						// The raw field text is sent as the code, together with
						// Variaveis.filialPadrao as the branch.
						MaterialService materialService = new MaterialService();
						List<MaterialVO> listaMaterial = 
								materialService.buscaMaterial(Variaveis.filialPadrao, textCodMaterial.getText());
						// With several matches the label ends with the last description. With none
						// it shows that the code is not registered.
						labelDescMaterial.setText("Não cadastrado");
						for (MaterialVO materialVO : listaMaterial) {
							labelDescMaterial.setText(materialVO.getDescricao());
						}
					} catch (SQLException sqlex) {
						// On a SQL failure the label is not touched, so it keeps the text of the
						// previous lookup.
						Funcoes.mensagem(AvisarMaterial.this,
								"Situação inesperada.\nMensagem apresentada:",
								Funcoes.MENSAGEM_INFORMACAO);
					}
				}
			}
		});

		buttonOkMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionarMaterial();
			}
		});
		buttonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Codes already in the list for the current tipo are skipped, so pressing OK twice
                // adds no duplicates; a code present only under another type still gets a new
                // entry.
                for (int i = 0; i < tabelaMaterial.getRowCount(); i++) {
                    Integer material = (Integer)tabelaMaterial.getValueAt(i, COLUNA_CODIGO);
                    boolean adicionar = true;
                    for (MaterialUsuarioVO materialUsuarioVO : listaMaterialUsuarios) {
                        if (material.equals(materialUsuarioVO.getCodigoMaterial()) && 
                                (tipo.equals(materialUsuarioVO.getTipoMaterialUsuario())) ) {
                            // material ja presente na lista para este tipo
                            adicionar = false;
                            break;
                        }
                    }
                    if (adicionar) {
                        MaterialUsuarioVO materialUsuario = new MaterialUsuarioVO();
                        materialUsuario.setCodigoMaterial(material);
                        materialUsuario.setTipoMaterialUsuario(tipo);
                        listaMaterialUsuarios.add(materialUsuario);
                    }
                }
            }
        });
	}

	// metodos responsaveis pelos processamentos da Janela com a regra de negocio
	private void adicionarMaterial() {
		//adicionar material ao modelo de tabela
		if (materialEncontrado()) {
			// A linear scan rejects codes already in the table; for example, adding 12 twice
			// leaves one row.
			if (modeloMaterial.getRowCount() != 0) {
				boolean encontrado = false;
				for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
					if (modeloMaterial.getValueAt(i, COLUNA_CODIGO).equals(Integer.valueOf(textCodMaterial.getText()))) {
						encontrado = true;
						break;
					}
				}
				if (!encontrado) {
					modeloMaterial.addLine(new Object[] { Integer.valueOf(textCodMaterial.getText()), 
					        labelDescMaterial.getText() });
				}
			} else {
				modeloMaterial.addLine(new Object[] { Integer.valueOf(textCodMaterial.getText()), 
				        labelDescMaterial.getText() });
			}
		}
		// The field and label are cleared whether or not a row was added, ready for the next code.
		textCodMaterial.clear();
		labelDescMaterial.setText("");
		ScreenUtil.requisitarFoco(textCodMaterial);
	}

	private boolean materialEncontrado() {
		// Depends on the focus-lost lookup having run for the current text: after a reset the
		// label is empty and this returns false, as it does for the not-registered marker.
		return !Funcoes.textoVazio(labelDescMaterial.getText())
			&& !labelDescMaterial.getText().equals("Não cadastrado");
	}

	private void buscaMaterial() {
		Hashtable resultado = Pesquisas.materialAtivo(this, true);
		if (resultado != null) {
			// The chosen mat_codigo is written to the field, and the focus request that follows
			// lets a later focus loss look it up.
			textCodMaterial.setText(resultado.get("mat_codigo").toString());
		}
		textCodMaterial.requestFocus();
	}
	
	/**
     * @return the listaMaterialUsuarios
     */
    public List<MaterialUsuarioVO> getListaMaterialUsuarios() {
        // The live list is returned, so a caller that changes it also changes what the OK and
        // Delete handlers see.
        return listaMaterialUsuarios;
    }

    /**
     * Adiciona os materiais informados a lista e exibe na tabela os do tipo informado.
     * @param listaMaterialUsuario materiais a adicionar
     * @param tipo tipo dos materiais exibidos na tabela
     */
    public void setListaMaterialUsuarios(List<MaterialUsuarioVO> listaMaterialUsuario, String tipo) {
        // Every given entry is appended, even when it duplicates one already held. Only entries
        // whose type equals the tipo parameter are looked up and shown, one row per material
        // returned, without the duplicate check of adicionarMaterial. The parameter shadows the
        // static tipo, which stays unchanged.
        MaterialService materialService = new MaterialService();
        for (MaterialUsuarioVO materialUsuarioVO : listaMaterialUsuario) {
            this.listaMaterialUsuarios.add(materialUsuarioVO);
            if (materialUsuarioVO.getTipoMaterialUsuario().equals(tipo)) {
                try {
                    List<MaterialVO> listaMaterial = materialService.buscaMaterial(Variaveis.filialPadrao, 
                            materialUsuarioVO.getCodigoMaterial().toString());
                    for (MaterialVO materialVO : listaMaterial) {
                        modeloMaterial.addLine(new Object[] {
                                materialVO.getCodigo(), materialVO.getDescricao()
                        });
                    }
                } catch (SQLException e) {
                    // On a SQL failure that entry gets no row, but it is still in the list, having
                    // been added above.
                    Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
                }
            }
        }
    }

    /**
     * Verifica o componente que tem o foco e execute a acao relacionada a tecla <b>F2</b> nele.
     */
    public void pressioneiF2() {
        // F2 from any other component does nothing.
        if (textCodMaterial.hasFocus()) {
        	buscaMaterial();
        }
    }
}
