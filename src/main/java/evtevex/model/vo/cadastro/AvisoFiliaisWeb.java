/*
 * Swing dialog that tells the user a branch belongs to a web result grouping. It offers an
 * "Acessos" button that opens ConfiguradorAcessoFilialWeb for that branch. The dialog holds two
 * access lists and a flag between clicks. It passes them to the configurator and takes back the
 * edited values only when the configurator reports OK. The getters expose the kept values
 * afterwards.
 */
package evtevex.model.vo.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.ConfiguradorAcessoFilialWeb;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class AvisoFiliaisWeb extends AbstractDialogoOKCancelar{

	private JButton buttonAcessos = ComponenteFactory.novoJButton("Acessos",this);
	/**
	 * Both lists start empty, not null, so the first Acessos click can pass them straight on.
	 * transient keeps them out of Java serialization.
	 */
	private transient ArrayList<FilialAcessoROLVO> listaAcessos = new ArrayList<FilialAcessoROLVO>();
	private transient ArrayList<FilialAcessoROLVO> listaAcessosTemporario = new ArrayList<FilialAcessoROLVO>();
	private boolean usarAcessosFilialPrincipal = false;	
	private String filial;
	
	
	
	public AvisoFiliaisWeb(Frame pai, String titulo, String filial) {
		super(pai, "Web");
		this.filial = filial;
		montaTela();
	}
	
	public AvisoFiliaisWeb(Dialog pai, String titulo, String filial) {
		super(pai, "Web");
		this.filial = filial;
		montaTela();
	}
	
	/**
	 * Picks the constructor by the owner's type. For any other owner, including null, it returns
	 * null, so callers must check.
	 */
	public static AvisoFiliaisWeb novaInstancia(Object pai,String filial)
    {
        if (pai instanceof Frame){
            return new AvisoFiliaisWeb((Frame)pai,"Web",filial);
        }

        if (pai instanceof Dialog){
            return new AvisoFiliaisWeb((Dialog)pai,"Web",filial);
        }

        return null;

    }
	
	private void montaTela(){
		JLabel LabelProdutoFracionado = new JLabel("A filial faz parte de um agrupamento de resultados para web");
		LabelProdutoFracionado.setBorder(new EmptyBorder(10,10,6,10));
		this.add(LabelProdutoFracionado, BorderLayout.NORTH);
		this.getPanelCentral().add(LabelProdutoFracionado, BorderLayout.CENTER);
		this.getPanelBotoesEsquerda().add(buttonAcessos, BorderLayout.WEST);
		
		// Only OK stays visible. The window is fixed at 400 by 120 and centered on screen.
		this.getBotaoCancelar().setVisible(false);
		this.setSize(400,120);
		this.setResizable(false);
		this.setLocationRelativeTo(null);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {		
		if (e.getSource() == buttonAcessos){
			// The configurator is seeded each time from the current fields, so edits made in an
			// earlier OK-confirmed session carry over.
			ConfiguradorAcessoFilialWeb configurador = ConfiguradorAcessoFilialWeb.novaInstancia(this, this.filial);
			configurador.setUsuarios(listaAcessos);
			configurador.setUsuariosTemporario(listaAcessosTemporario);
			configurador.setUsarFilialPrincipal(usarAcessosFilialPrincipal);
			configurador.setVisible(true);
			
			// If the configurator is not confirmed, the old lists and flag are kept and its
			// changes are dropped.
			if (configurador.getOK()){
				this.listaAcessos = configurador.getUsuarios();
				this.listaAcessosTemporario = configurador.getUsuariosTemporario();
				this.usarAcessosFilialPrincipal = configurador.isUsarFilialPrincipal();
			}
		}else{
			// Any other source goes to the base class, so its OK and Cancel handling still works.
			super.actionPerformed(e);
		}
	}
	
	public ArrayList<FilialAcessoROLVO> getListaAcessos() {
		return listaAcessos;
	}
	
	public ArrayList<FilialAcessoROLVO> getListaAcessosTemporario() {
		return listaAcessosTemporario;
	}

	/**
	 * Sets the list that the next Acessos click hands to the configurator.
	 */
	public void setListaAcessos(ArrayList<FilialAcessoROLVO> listaAcessos) {
		this.listaAcessos = listaAcessos;
	}
	
	public void setListaAcessosTemporario(ArrayList<FilialAcessoROLVO> listaAcessos) {
		this.listaAcessosTemporario = listaAcessos;
	}
	
	public boolean isUsarAcessosFilialPrincipal() {
		return usarAcessosFilialPrincipal;
	}
	
	public void setUsarAcessosFilialPrincipal(boolean usarAcessosFilialPrincipal) {
		this.usarAcessosFilialPrincipal = usarAcessosFilialPrincipal;
	}
}
