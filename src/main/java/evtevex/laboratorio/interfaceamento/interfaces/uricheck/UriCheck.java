package evtevex.laboratorio.interfaceamento.interfaces.uricheck;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Uri Check interface, built by InterfaceamentoFactory; supplies its tabs and feature flags.
 */
public class UriCheck
extends AbstractInterfaceamento
{

	public UriCheck (JFrame parent)
	{
		super(parent);
	}

	/**
	 * Retorna o componente específico de Exames Não Enviados da interface, criando-o se necessário.
	 */
	@Override
	public PanelAbaAbstrata getAbaNaoEnviados ()
	{
		// Created on the first call and reused afterwards.
		if (examesNaoEnviados == null)
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		return examesNaoEnviados;
	}

	/**
	 * Retorna o componente específico de Exames Pendentes para a interface, criando-o se necessário.
	 */
	@Override
	public PanelAbaAbstrata getAbaPendentes ()
	{
		if (examesPendentes == null)
			examesPendentes = new AbaDefaultPendentes(parent, this);
		((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
		return examesPendentes;
	}

	/**
	 * Cria uma nova instância do componente específico de Exames Prontos para a interface.
	 */
	@Override
	public PanelAbaAbstrata getAbaProntos ()
	{
		ArrayList exames = null;
		if (examesProntos != null) exames = ((AbaDefaultProntos)examesProntos).getExames();
		// Each call replaces the previous tab with a new instance, so the settings below are
		// applied again every time.
		examesProntos = new AbaDefaultProntos(parent, this);
		// Fixes the width of the column right after "Exame" to 50.
		examesProntos.forceColSize(examesProntos.getColIndice("Exame")+1, 50);
		((AbaDefaultProntos)examesProntos).setBotaoRepeticaoDisponivel(false);
		((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
		return examesProntos;
	}

	/**
	 * Cria uma nova instância do componente específico de Exceções para a interface.
	 */
	@Override
	public AbaExcecoes getAbaExcecoes ()
	{
		// A new tab is built on every call; nothing is kept.
		return new AbaExcecoes(parent, this);
	}

	/**
	 * Retorna o nome da Interface.
	 */
	@Override
	public String getName ()
	{
		return "Uri Check";
	}

	/**
	 * Indica se a comunicação com o equipamento é automática.
	 */
	@Override
	public boolean isAutoEnvio ()
	{
		return true;
	}
	
	@Override
	public boolean isContadorEnvio ()
	{
		return false;
	}
	
	@Override
	public boolean isContadorCelula ()
	{
		return false;
	}
	
	@Override
	public boolean isPesquisaExamesComExcecao ()
	{
		return false;
	}

}
