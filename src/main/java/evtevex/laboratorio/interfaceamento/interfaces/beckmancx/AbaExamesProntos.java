/*
 * Ready-results tab whose repeat action opens the RequisicaoRack dialog over the current exams,
 * with true as its final flag.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;

import javax.swing.JFrame;

public class AbaExamesProntos extends AbaDefaultProntos
{
	public AbaExamesProntos(JFrame jframe, AbstractInterfaceamento equip) { super(jframe, equip); }
	
	public void repetirExame()
	{
		// With no exams loaded, the repeat action does nothing.
		if (this.exames != null && this.exames.size() > 0)
		{
			RequisicaoRack tela = new RequisicaoRack(this.parent, this.equipamento, this.exames, getColIndice("Código"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), getColIndice("Interface"), getColIndice("Cód. Mat."), this, true);
			tela.setVisible(true);
		}
	}
}
