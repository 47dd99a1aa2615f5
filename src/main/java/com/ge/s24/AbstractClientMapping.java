/*
 * Base activity whose clientMappingSelected callback does nothing unless a subclass overrides it.
 */
package com.ge.s24;

import androidx.fragment.app.FragmentActivity;

import com.ge.s24.domain.ClientMapping;

public class AbstractClientMapping extends FragmentActivity {
	public void clientMappingSelected(ClientMapping clientMapping, String dateWithOffsetDays) {
	}
}
