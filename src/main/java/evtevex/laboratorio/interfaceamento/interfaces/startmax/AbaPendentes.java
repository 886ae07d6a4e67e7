/*
 * Builds the pending-exams table for this equipment. It declares the visible and hidden columns,
 * fixes column widths, sets the default sort on "Código", tells the renderer which columns to
 * centre and which hold the due date and urgency, and forwards table key events to the inherited
 * handlers. Columns are found later by their header text through getColIndice, so the names given
 * to addColVisivel and addColOculta must match those lookups exactly.
 */
package evtevex.laboratorio.interfaceamento.interfaces.startmax;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

public class AbaPendentes extends AbaDefaultPendentes {
	public AbaPendentes(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
	}

	@Override
	protected void initTable(){
		addColVisivel("Código");
		addColVisivel("Cod. Apoiado");
		addColVisivel("Paciente");
		addColVisivel("S");
		addColVisivel("Ide");
		addColVisivel("Data");
		addColVisivel("Hora");
		addColVisivel("Mat.");
		addColVisivel("Exame");
		// "Contador" is added either way, visible or hidden, so lookups by name work in both
		// cases; its width is forced only when it is visible.
		if(equipamento.isContadorEnvio()){
			addColVisivel("Contador");
		} else {
			addColOculta("Contador");
		}
		
		// Hidden columns still carry row data, for example "Previsão" and "Urgente" feed the
		// renderer below.
		addColOculta("Cód. Mat.");
		addColOculta("Tubo");
		addColOculta("Previsão");
		addColOculta("Rack");
		addColOculta("Urgente");
		addColOculta("Interface");
		addColOculta("Alternativo");
		addColOculta("Sit");
		addColOculta("Multiguia");
		addColOculta("Código Temp.");
		addColOculta("Tubos Filhos");
		addColOculta("Exame da Rotina");
		
		
		tabelaExames.forceSize(getColIndice("Alternativo"),80);
		tabelaExames.forceSize(getColIndice("Código"),90);
		tabelaExames.forceSize(getColIndice("Cod. Apoiado"),95);
		tabelaExames.forceSize(getColIndice("S"),40);
		tabelaExames.forceSize(getColIndice("Ide"),65);
		tabelaExames.forceSize(getColIndice("Data"),80);
		tabelaExames.forceSize(getColIndice("Hora"),50);
		tabelaExames.forceSize(getColIndice("Mat."),50);
		tabelaExames.forceSize(getColIndice("Exame"),55);
		if(equipamento.isContadorEnvio()){
			tabelaExames.forceSize(getColIndice("Contador"),55);
		}
		
		tabelaExames.setDefaultRenderer(Object.class, renderer);
		tabelaExames.sortRowsByColumn(getColIndice("Código"), false, true);
		
		renderer.addColunasCentralizadas(new Integer[]{
				getColIndice("Código"),
				getColIndice("S"),
				getColIndice("Ide"),
				getColIndice("Data"),
				getColIndice("Hora"),
				getColIndice("Mat.")});		
		
		renderer.setColunaDataPrevisao(getColIndice("Previsão"));
		renderer.setColunaUrgente(getColIndice("Urgente"));
		
		// Typed and pressed keys on the table are passed to tabelaExames_keyTyped and
		// tabelaExames_keyPressed from the superclass.
		tabelaExames.addKeyListener(new KeyAdapter(){
		    @Override
		    public void keyTyped(KeyEvent e) {
		    	tabelaExames_keyTyped(e);
		    }
		    @Override
		    public void keyPressed(KeyEvent e){
		    	tabelaExames_keyPressed(e);
		    }
		});

	}
}
