/*
 * Shows, in a read-only dialog, the stock cells that hold a positive balance of one material. A
 * caller gets the dialog from novaInstancia or a constructor, both of which lay it out through
 * montaTela, and then calls setMaterial to fill the table from SaldoEstoqueCelulaService. The
 * table model is cleared on each setMaterial call, so the same dialog can be reused for another
 * material.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class MaterialCelulas extends AbstractDialogoOKCancelar {

    private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Código", "Célula", "Estoque" });
    private JTable tabela = new JTable(modelo);

    /**
     * Returns null when the owner is neither a Frame nor a Dialog, and a null owner counts as
     * neither, so callers must check the result before using it.
     */
    public static MaterialCelulas novaInstancia(Object owner) {
	if (owner instanceof Frame) {
	    return new MaterialCelulas((Frame) owner);
	} else if (owner instanceof Dialog) {
	    return new MaterialCelulas((Dialog) owner);
	}
	return null;
    }

    public MaterialCelulas(Frame owner) {
	super(owner, "Células");
	montaTela();
    }

    public MaterialCelulas(Dialog owner) {
	super(owner, "Células");
	montaTela();
    }

    public void setMaterial(String filial, String codigo) {
	try {
	    modelo.clear();
	    ArrayList<SaldoEstoqueCelulaBean> saldo = new SaldoEstoqueCelulaService()
		    .getSaldoAtualEstoqueMaterial(filial, codigo);
	    if (saldo != null) {
		for (SaldoEstoqueCelulaBean s : saldo) {
		    // Only cells with a balance above zero get a row, and the balance is shown as text
		    // with the four-decimal pattern.
		    if (s.getSaldo() > 0) {
			modelo.addLine(new Object[] {
			    s.getCelula().getCodigo(),
			    s.getCelula().getDescricao(),
			    Funcoes.formataDecimal("#,##0.0000", s.getSaldo().doubleValue())
			});
		    }
		}
	    }
	    if (modelo.getRowCount() > 0) {
		ScreenUtil.requisitarFoco(tabela);
	    } else {
		ScreenUtil.requisitarFoco(getBotaoOK());
	    }
	} catch (Exception e) {
	    // A failure, whether in the service call or while building a row, is only reported here.
	    // Rows added before the failure stay in the table.
	    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "MaterialCelulas: 1210");
	}
    }

    @Override
    public boolean acaoOk() {
	return true;
    }

    private void montaTela() {
	setSize(new Dimension(350, 450));
	// Runs after setSize because setLocationRelativeTo centres the window using its current size.
	setLocationRelativeTo(getParent());

	JPanel panel = getPanelCentral();

	getBotaoCancelar().setVisible(false);

	panel.setLayout(new BorderLayout());
	panel.add(new JScrollPane(tabela), BorderLayout.CENTER);

	modelo.setColumnSize(new int[] { 70, 0, 100 }, tabela);

    }
}
