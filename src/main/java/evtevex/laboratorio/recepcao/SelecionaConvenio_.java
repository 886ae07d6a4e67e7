/*
 * Modal dialog for building a list of convênios. The user types a code, or searches with F2 or the
 * search button, and sees its name when the field loses focus. The OK button then adds the code
 * after checking that a table is defined and that the convênio is not prohibited. When the dialog
 * opens, the list is preloaded from codes saved in the user parameter ULTIMOS_CONVENIOS, unless
 * abrirVazio is set or Variaveis.tipoFilialPadrao is "A". When the dialog is accepted, the current
 * codes are written back to that parameter. Each row keeps its DadosConvenios as a third value
 * beyond the two named columns; callers check getOK and then read them through getConvenios.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.DisposeListener;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

class SelecionaConvenio_ extends AbstractDialogoOKCancelar implements DisposeListener, ActionListener {

    private GridBagLayout grid = new GridBagLayout();
    /**
     * A single constraints object is reused for every add in montaTela, so each setting carries
     * over to later components until it is reassigned.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    private TTextField textCodigoConvenio = new TTextField(5, TTextField.INTEIRO);
    private JButton buttonBuscaConvenio = ComponenteFactory.novoJButton(this, true);
    private JLabel labelDescricaoConvenio = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
    private JButton buttonOKConvenio = new JButton("OK");
    private JTable table = new JTable();
    private JScrollPane scroll = new JScrollPane(table);
    /**
     * The model has two visible columns, but each added row also carries a DadosConvenios at index
     * 2, which getConvenios reads back.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Convênio"});
    /**
     * Set to true only in acaoOk, when the selection is accepted; reported by getOK.
     */
    private boolean ok = false;
    //NÓMES DOS PARAMETROS
    private final String ULTIMOS_CONVENIOS = "Orcamento.ultimosConvenios";
    /**
     * When true, the dialog neither preloads saved convênios on opening nor saves them on
     * acceptance. It must be set before the dialog is shown, because windowOpened reads it.
     */
    private boolean abrirVazio = false;

    /**
     * Picks the constructor that matches the owner's type; an owner that is neither a Dialog nor a
     * Frame yields null, which callers must handle.
     */
    public static SelecionaConvenio_ novaInstancia(Object owner) {
        if (owner instanceof Dialog) {
            return new SelecionaConvenio_((Dialog) owner);
        }
        if (owner instanceof Frame) {
            return new SelecionaConvenio_((Frame) owner);
        }
        return null;
    }

    public SelecionaConvenio_(Dialog owner) {
        super(owner, "Selecionar convênio");
        montaTela();
    }

    public SelecionaConvenio_(Frame owner) {
        super(owner, "Selecionar convênio");
        montaTela();
    }

    public void setAbrirVazio(boolean abrirVazio) {
        this.abrirVazio = abrirVazio;
    }

    private void montaTela() {
        // The dialog is modal, so showing it blocks the caller until it closes, after which getOK
        // and getConvenios can be read.
        setModal(true);
        setSize(new Dimension(340, 306));
        setLocationRelativeTo(getParent());
        buttonOKConvenio.setMargin(new Insets(2, 2, 2, 2));
        table.setModel(modelo);
        modelo.setColumnSize(new int[]{70, 0}, table);
        JPanel panel = getPanelCentral();
        panel.setLayout(grid);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        panel.add(new JLabel("Convênio"), constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        textCodigoConvenio.setPreferredSize(new Dimension(70, 20));
        textCodigoConvenio.setMinimumSize(new Dimension(70, 20));
        panel.add(textCodigoConvenio, constraints);
        constraints.gridx = 1;
        constraints.gridy = 1;
        buttonBuscaConvenio.setPreferredSize(new Dimension(20, 20));
        buttonBuscaConvenio.setMinimumSize(new Dimension(20, 20));
        panel.add(buttonBuscaConvenio, constraints);
        // The OK button is added before the description label so it still has fill NONE and
        // weightx 0. The label, added next with weightx 1 and HORIZONTAL fill, takes the spare
        // width of row 1.
        constraints.gridx = 3;
        constraints.gridy = 1;
        buttonOKConvenio.setPreferredSize(new Dimension(40, 20));
        buttonOKConvenio.setMinimumSize(new Dimension(40, 20));
        panel.add(buttonOKConvenio, constraints);
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        labelDescricaoConvenio.setPreferredSize(new Dimension(70, 20));
        labelDescricaoConvenio.setMinimumSize(new Dimension(70, 20));
        panel.add(labelDescricaoConvenio, constraints);
        // The table spans all four columns and, with weighty 1 and BOTH fill, takes the remaining
        // height; weightx 1 is still in effect from the label.
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 4;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
        panel.add(scroll, constraints);
        addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                try {
                    // Preloading is skipped when abrirVazio is set or the type equals "A"; a
                    // SQLException raised while reading the saved list is shown to the user.
                    if (!Variaveis.tipoFilialPadrao.equals("A") && !abrirVazio) {
                        buscaUltimosConvenios();
                    }
                } catch (SQLException sqlex) {
                    ErrorLogger.mostraMensagem(SelecionaConvenio_.this, sqlex.getMessage(), sqlex.getStackTrace(), "SelecionaConvenio (6517)");
                }
            }
        });

        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The Delete key removes the selected row, but only after the user confirms with
                // YES_OPTION.
                if (table.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (Funcoes.mensagem(SelecionaConvenio_.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modelo.removeLine(table.getSelectedRow());
                    }
                }
            }
        });

        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                // Selecting the text before focusing lets a newly typed code overwrite the
                // previous one.
                textCodigoConvenio.selectAll();
                textCodigoConvenio.grabFocus();
            }
        });
        textCodigoConvenio.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Leaving a non-empty field looks the code up and writes its fantasia name, or
                // "Não cadastrado" when none is found, into the label; the OK button later relies
                // on this label text.
                if (!Funcoes.textoVazio(textCodigoConvenio.getText())) {
                    try {
                        ConvenioVO convenio;
                        convenio = (ConvenioVO) new ConvenioService().getVO(Variaveis.filialPadrao, textCodigoConvenio.getText());
                        if (convenio != null) {
                            labelDescricaoConvenio.setText(convenio.getFantasia());
                        } else {
                            labelDescricaoConvenio.setText("Não cadastrado");
                        }
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(SelecionaConvenio_.this, ex.getMessage(), ex.getStackTrace(), "Orcamento: 771");
                    }
                }
            }
        });
        buttonOKConvenio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A row is added only when the last lookup did not give "Não cadastrado", the code
                // is non-empty and it is not already in column 0 (localizar returns a negative
                // result). Repeated codes are ignored without any message.
                if (!labelDescricaoConvenio.getText().equals("Não cadastrado") && !Funcoes.textoVazio(textCodigoConvenio.getText())) {
                    if (modelo.localizar(0, textCodigoConvenio.getText()) < 0) {
                        try {
                            Statement st = Conexao.getStatement();
                            // If no Statement is available, nothing is added and no message is
                            // shown.
                            if (st != null) {
                                DadosConvenios dados = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(textCodigoConvenio.getText()));
                                // A table value of -1 or less is reported as no table defined; a
                                // prohibited convênio triggers a warning and is not added. Any
                                // parse or lookup failure is caught and logged.
                                if (dados != null && dados.getTabela() > -1) {
                                    if (!dados.getProibido()) {
                                        modelo.addLine(new Object[]{textCodigoConvenio.getText(), labelDescricaoConvenio.getText(), dados});
                                    } else {
                                        Funcoes.mensagem(SelecionaConvenio_.this, "Convênio proibido", Funcoes.MENSAGEM_AVISO);
                                    }
                                } else {
                                    Funcoes.mensagem(SelecionaConvenio_.this, "Convênio sem tabela definida", Funcoes.MENSAGEM_ERRO);
                                }
                            }
                        } catch (Exception ex) {
                            ErrorLogger.mostraMensagem(SelecionaConvenio_.this, ex.getMessage(), ex.getStackTrace(), "Orcamento");
                        }
                    }
                }
                // These steps run whatever the outcome, so the field and label are cleared and
                // refocused for the next code.
                textCodigoConvenio.selectAll();
                labelDescricaoConvenio.setText("");
                textCodigoConvenio.clear();
                textCodigoConvenio.grabFocus();
            }
        });
        textCodigoConvenio.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // F2, pressed while the code field has focus, opens the same search as the search
                // button.
                if (e.getKeyCode() == KeyEvent.VK_F2 && textCodigoConvenio.hasFocus()) {
                    buscaConvenio();
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from the search button open the search; all other sources go to the base dialog's
        // handler.
        if (e.getSource() == buttonBuscaConvenio) {
            buscaConvenio();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public boolean acaoOk() {
        if (modelo.getRowCount() <= 0) {
            if (Funcoes.mensagem(this, "Não há convênios selecionados para o orçamento, deseja continuar?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                if (!abrirVazio) {
                    gravaUltimosConvenios();
                }
                ok = true;
                return true;
            }
        } else {
            if (!abrirVazio) {
                gravaUltimosConvenios();
            }
            ok = true;
            return true;
        }
        return false;
    }

    private void buscaUltimosConvenios() throws SQLException {
        // Replaces the table contents with the saved codes. Each numeric entry is resolved to
        // DadosConvenios and added with its fantasia name only if it is found, not already listed
        // and has a table above -1. A failure is logged for that entry and the loop goes on with
        // the rest.
        String[] lista = StringUtil.getValores(ParametrosUsuarios.getValor(ULTIMOS_CONVENIOS), "codigo");
        modelo.clear();
        for (String s : lista) {
            try {
                Statement st = Conexao.getStatement();
                if (st != null && Funcoes.isNumeric(s)) {
                    DadosConvenios dados = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(s));
                    if (dados != null && modelo.localizar(0, String.valueOf(dados.getCodigo())) < 0 && dados.getTabela() > -1) {
                        modelo.addLine(new Object[]{String.valueOf(dados.getCodigo()), dados.getFantasia(), dados});
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Orcamento:827");
            }
        }
    }

    /**
     * The saved value ULTIMOS_CONVENIOS is always overwritten. Codes are written only when the
     * local parameter naoArmazenarConvenioOrcamento exists and equals "0"; otherwise the stored
     * value is just <convenios></convenios>. Example: rows 12 and 40 with the parameter at "0"
     * give <convenios>, a codigo tag for 12, one for 40, then </convenios>.
     */
    private void gravaUltimosConvenios() {
        StringBuilder xml;
        xml = new StringBuilder("<convenios>");
        if (ParametrosLocais.existeParametro("naoArmazenarConvenioOrcamento") && !ParametrosLocais.getParametro("naoArmazenarConvenioOrcamento").isEmpty() && ParametrosLocais.getParametro("naoArmazenarConvenioOrcamento").equals("0")) {
            for (int i = 0; i < modelo.getRowCount(); i++) {
                xml.append(StringUtil.getTag("codigo", modelo.getValueAt(i, 0).toString()));
            }
        }
        xml.append("</convenios>");
        ParametrosUsuarios.setValor(ULTIMOS_CONVENIOS, xml.toString());
    }

    private void buscaConvenio() {
        // A non-null result puts its con_codigo in the field; the description is filled by the
        // focus listener once focus later leaves the field.
        Hashtable resultado = Pesquisas.convenio(this, true, false);
        if (resultado != null) {
            textCodigoConvenio.setText(resultado.get("con_codigo").toString());
        }
        textCodigoConvenio.requestFocus();
    }

    @Override
    public boolean getOK() {
        return ok;
    }

    public ArrayList getConvenios() {
        // Collects the DadosConvenios from each row's third value and skips rows without one. It
        // returns null, not an empty list, when nothing was collected.
        ArrayList<DadosConvenios> convenios = new ArrayList<DadosConvenios>();
        for (int i = 0; i < modelo.getRowCount(); i++) {
            if (modelo.getValueAt(i, 2) instanceof DadosConvenios) {
                convenios.add((DadosConvenios) modelo.getValueAt(i, 2));
            }
        }
        return (convenios.size() > 0) ? convenios : null;
    }
}
