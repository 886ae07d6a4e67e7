package evtevex.util;

/**
 * Classe similar a ArrayList, porém mais utilizada para armazenar bytes
 *
 */
public class ByteArray
{
	/**
	 * Only the first size bytes are content. The rest of the buffer is spare capacity.
	 */
	private byte[] buffer; //Array de bytes
	
	private int size; //Tamanho do Array
	
	/**
	 * The array is copied, so later changes to the caller's array do not show here.
	 */
	public ByteArray(byte[] array) //Construtor dados um byte[] inicial
	{
		size = array.length;
		buffer = new byte[size];
		System.arraycopy(array, 0, buffer, 0, size);
	}
	
	public ByteArray(int initialCapacity) //Construtor dado uma capacidade inicial
	{
		buffer = new byte[initialCapacity];
		size = 0;
	}
	
	public ByteArray() //Construtor padrao
	{
		this(10);
	}
		
	public void add(byte b) //Adiciona um byte no final
	{	
		ensureCapacity(size + 1);
		buffer[size++] = b;
	}
		
	public void add(byte[] array) //Adiciona um byte[] no final
	{
		Funcoes.validarNaoNull(array, "array");
		ensureCapacity(size + array.length);
		System.arraycopy(array, 0, buffer, size, array.length);
		size += array.length;
	}
		
	public void add(ByteArray ba) //Adiciona um ByteArray no final
	{
		Funcoes.validarNaoNull(ba, "ba");
		ensureCapacity(size + ba.size());
        System.arraycopy(ba.buffer, 0, buffer, size, ba.size);
        size += ba.size;
	}
		
	public void add(int index, byte b) //Adiciona um byte em uma determinada posicao
	{	
		validateIndex(index);
		ensureCapacity(size + 1);
		// Shifts the tail right by one before writing. index == size appends.
		System.arraycopy(buffer, index, buffer, index + 1, size - index);
		buffer[index] = b;
		size++;
	}
		
	public void add(int index, byte[] array) //Adiciona um byte[] a partir de uma determinada posicao
	{
		validateIndex(index);
		Funcoes.validarNaoNull(array, "array");
		ensureCapacity(size + array.length);
		System.arraycopy(buffer, index, buffer, index + array.length, size - index);
		System.arraycopy(array, 0, buffer, index, array.length);
		size += array.length;
	}
		
	public void add(int index, ByteArray ba) //Adiciona um ByteArray a partir de uma determinada posicao
	{
		validateIndex(index);
		Funcoes.validarNaoNull(ba, "ba");
		ensureCapacity(size + ba.size());
		System.arraycopy(buffer, index, buffer, index + ba.size, size - index);
		System.arraycopy(ba.buffer, 0, buffer, index, ba.size);
		size += ba.size;
	}
		
	public void set(int index, byte b) //Substitui um byte em uma determinada posicao
	{
		validateIndex(index);
		buffer[index] = b;
	}
		
	public byte get(int index) //Retorna um byte baseado em uma posicao
	{	
		validateIndex(index);
		return buffer[index];
	}
		
	/**
	 * start is inclusive and end exclusive. With size 10, delete(2,5) moves bytes 5..9 to 2..6 and
	 * leaves size 7. start == end changes nothing.
	 */
	public void delete(int start, int end) //Deleta um intervalo
	{	
		if(start>=0 && end<=size && start<=end)
		{
			System.arraycopy(buffer, end, buffer, start, size-end);
			size -= (end-start);
			return;
		}
		
		throw new IndexOutOfBoundsException("Start: "+start+", End: "+end+", Size: "+size);
	}
		
	public void ensureCapacity(int minCapacity) //garantia de capacidade
	{
		if(minCapacity>buffer.length)
		{
			byte oldBuffer[] = buffer;
			// Grows by half. Capacity 10 becomes 15. A capacity of 0 gives 0, so minCapacity is
			// used instead.
			int newCapacity = ((buffer.length*3)/2);
			
			if(newCapacity<minCapacity)
			{
				newCapacity = minCapacity;
			}

			buffer = new byte[newCapacity];
			System.arraycopy(oldBuffer, 0, buffer, 0, size);
		}
	}
		
	/**
	 * Growing exposes whatever the buffer already holds past the old size: zeros, or bytes left by
	 * delete or a shrinking setSize.
	 */
	public void setSize(int size) //Redefine o tamanho, descartando possiveis elementos alem do tamanho definido
	{
		if(size<0)
		{
			throw new IllegalArgumentException("O novo tamanho deve ser maior ou igual a zero: "+size);
		}
		
		ensureCapacity(size);
		this.size =size;
	}
	
	/**
	 * After trimming, the next add reallocates.
	 */
	public void trimToSize() //Reduz a capacidade a partir do tamanho (nao elimina dados)
	{
	    if(size<buffer.length)
	    {
	    	byte oldBuffer[] = buffer;
	    	buffer = new byte[size];
	    	System.arraycopy(oldBuffer, 0, buffer, 0, size);
	    }
	}
	
	public int size() //Retorna o tamanho
	{
		return size;
	}
	
	public boolean isEmpty() //Retorna true se o tamanho for zero
	{
		return size==0;
	}
	
	public byte[] toArray() //Retorna um array de bytes correspondente ao elemento 
	{
		// Always a new array, so callers can change it freely.
		byte[] result = new byte[size];
		System.arraycopy(buffer, 0, result, 0, size);
		return result;
	}
	
	@Override
	public boolean equals(Object o) //Metodo equals
	{
		if (o==this)
		{
			return true;
		}
		
		if (o instanceof ByteArray)
		{
			ByteArray tmp = (ByteArray) o;
			if (size!=tmp.size)
			{
				return false;
			}
			
			for (int i=0 ; i<size ; i++)
			{
				if (buffer[i]!=tmp.buffer[i])
				{
					return false;
				}
			}
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() //Metodo hashCode
	{
	    // Sum of the signed content bytes. Equal contents give equal sums. {1,-1} and an empty
	    // array both give 0.
	    int hash = 0;
	    
	    for (int i=0 ; i<size ; i++)
	    {
	    	hash += buffer[i];
	    }
	    
	    return hash;
	}
	
	private void validateIndex(int index) //Metodo auxliar para validacao de posicao da array
	{
		// index == size is accepted so that add can insert at the end.
		if(index>size || index<0)
		{
			throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
		}
	}
}
