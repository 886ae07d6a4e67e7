/*
 * Builds and shows a modeless dialog for editing the prices of the exams configured for one
 * external laboratory. Exams are loaded through ExameLaboratorioExternoService into a
 * TabelaPrecoExames, and the table is then given the caller's set of already changed exams.
 * Double-clicking a row or pressing space on it loads that exam into the AlteradorExame panel, and
 * that panel's OK writes the edit back into the table. The OK button copies the table's changed
 * exams into the caller's set, which is changed in place, while Cancel only hides the dialog.
 */
package evtevex.laboratorio.cadastro.labexterno;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.exame.AlteradorExame;
import evtevex.laboratorio.cadastro.exame.ExameMaterial;
import evtevex.laboratorio.cadastro.exame.externo.ExameLaboratorioExternoService;
import evtevex.laboratorio.cadastro.exame.externo.LaboratorioExternoException;
import evtevex.laboratorio.cadastro.exame.preco.TabelaPrecoExames;
import evtevex.laboratorio.cadastro.util.callback.OKObserver;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ConfiguracaoExamesLaboratorioExterno {

    private final JDialog tela;
    private final ExameLaboratorioExternoService service = new ExameLaboratorioExternoService();
    /**
     * Holds the caller's own set by reference, so the changes confirmed with OK are visible to the
     * caller after the dialog is hidden.
     */
    private HashSet<ExameMaterial> alterados;
    private List<ExameMaterial> exames;
    private final TabelaPrecoExames tabelaExame;
    private final AlteradorExame alterador = new AlteradorExame();
    private JCheckBox checkBoxIgnorarMaterial = new JCheckBox(
            "Alterar o preço do exame ignorando material", false);

    /**
     * Removing before adding matters because HashSet.add keeps an existing equal element; this way
     * the set ends up with the objects the table returns, not earlier copies. The listener reads
     * tela and exames only on click, after the constructor has assigned them.
     */
    private JButton buttonOk = criarButton("OK", 50, 20, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            alterados.removeAll(tabelaExame.getAlterados(exames));
            alterados.addAll(tabelaExame.getAlterados(exames));
            tela.setVisible(false);
        }
    });

    private JButton criarButton(String nome, int largura, int altura, ActionListener l) {
        return ComponenteFactory.novoJButton(nome, l);
    }

    private JButton buttonCancelar = criarButton("Cancelar", 50, 20, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            tela.setVisible(false);
        }
    });

    public ConfiguracaoExamesLaboratorioExterno(Integer filial,
            Integer codigoLaboratorioExterno, HashSet<ExameMaterial> alterados) {

        tela = new JDialog(Laboratorio.getInstancia(), "Alterar preços exames");
        tela.setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
        this.alterados = alterados;
        tabelaExame = new TabelaPrecoExames(filial, codigoLaboratorioExterno);
        carregarExames(filial, codigoLaboratorioExterno);
        // Runs after the rows are loaded and receives the caller's set of exams already changed in
        // earlier sessions.
        tabelaExame.atualizarRegistros(alterados);
        tela.setPreferredSize(new Dimension(682, 584));
        tela.setMinimumSize(new Dimension(682, 584));
        tela.setLocationRelativeTo(Laboratorio.getInstancia());

        tela.setLayout(new GridBagLayout());

        buttonCancelar.setMnemonic('C');
        buttonOk.setMnemonic('O');

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 4;

        tela.add(alterador.getPanel(), c);

        c.gridx = 0;
        c.gridy += 4;

        tela.add(tabelaExame.getPanel(), c);
        c.gridx = 0;
        c.gridy += 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 5;
        c.insets.top = 0;
        c.insets.bottom = 5;
        c.insets.right = 0;
        checkBoxIgnorarMaterial.setMnemonic('M');
        tela.add(checkBoxIgnorarMaterial, c);
        c.gridx = c.gridx + 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;

        JPanel panelOkCancela = new JPanel();

        panelOkCancela.add(buttonOk);
        panelOkCancela.add(buttonCancelar);
        tela.add(panelOkCancela, c);

        tela.setResizable(false);
        // The dialog was created without modality, so setVisible returns at once and the listeners
        // below are attached while the dialog is already on screen.
        tela.setVisible(true);

        // Runs when the exam panel's OK fires. When the checkbox is ticked, the edited exam goes
        // through the ignoring-material table update; otherwise it goes through the plain row
        // update. In both cases the table then re-checks its sort order.
        alterador.addOkFunction(new OKObserver() {
            public void run() {
                ExameMaterial exame = alterador.getExame();
                atualizarRegistro(exame);

                tabelaExame.verificaOrdenacao();
            }

            private void atualizarRegistro(ExameMaterial exame) {
                if (checkBoxIgnorarMaterial.isSelected()) {
                    tabelaExame.atualizarRegistroIgnorandoMaterial(
                            exame);
                } else {
                    tabelaExame.atualizarRegistro(exame);
                }
            }
        });
        tabelaExame.addMouseListenerTabela(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    // Ignora o duplo clique na coluna 6, que não abre o alterador do exame
                    int col = tabelaExame.getTabela().columnAtPoint(e.getPoint());
                    TabelaPrecoExames exames = tabelaExame;
                    if (col != 6) {

                        // The row comes from the table selection, which the first click of the
                        // double-click has already set, not from the clicked point; the first cell
                        // of that model row holds the ExameMaterial.
                        JTable tabela = tabelaExame.getTabela();
                        int linha = tabela.getSelectedRow();
                        ModeloGridTable model = (ModeloGridTable) tabela.getModel();
                        ExameMaterial exame = (ExameMaterial) model.getLineValue(linha)[0];
                        alterador.atualizar(exame);
                    }
                }
            }
        });
        tabelaExame.addKeyListenerTabela(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Space gives keyboard access to the same editing panel, for the currently
                    // selected row.
                    ExameMaterial exame = tabelaExame.getExameLinhaSelecionada();
                    alterador.atualizar(exame);
                }
            }
        });
    }

    private void carregarExames(Integer filial,
            Integer codigoLaboratorioExterno) {
        // With no exams a warning is shown and nothing is added to the table. When the service
        // fails, its message and stack trace are shown instead of being propagated.
        try {
            exames = service.buscarTodos(filial, codigoLaboratorioExterno);
            if (exames.isEmpty()) {
                Funcoes.mensagem(Laboratorio.getInstancia(),
                        "Não existem exames configurados para o laboratório de apoio selecionado",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            tabelaExame.adicionarRegistros(exames);
        } catch (LaboratorioExternoException e1) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    e1.getMessage(), e1.getStackTrace());
        }
    }

}
